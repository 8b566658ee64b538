// Stand-in for the Bukkit server (a host that is not rebuilt): top-level YAML keys on SnakeYAML; an ItemStack is
// written as a map with the "==" class marker and read back as an ItemStack.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {
    private static final String CLASS_KEY = "==";

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** A missing or broken file is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            if (new Yaml().load(reader) instanceof Map<?, ?> map) {
                map.forEach((key, value) -> config.values.put(String.valueOf(key), read(value)));
            }
        } catch (IOException | YAMLException e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    private static Object read(Object value) {
        if (value instanceof Map<?, ?> map) {
            if (ItemStack.class.getName().equals(map.get(CLASS_KEY))) {
                return new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
            }
            Map<Object, Object> result = new LinkedHashMap<>();
            map.forEach((k, v) -> result.put(k, read(v)));
            return result;
        }
        if (value instanceof List<?> list) return list.stream().map(YamlConfiguration::read).toList();
        return value;
    }

    private static Object write(Object value) {
        if (value instanceof ItemStack item) {
            Map<String, Object> map = new LinkedHashMap<>();
            // Only the marker, type and amount are written; Bukkit's ItemStack serialization also
            // records a data version and any item meta.
            map.put(CLASS_KEY, ItemStack.class.getName());
            map.put("type", item.getType().name());
            map.put("amount", item.getAmount());
            return map;
        }
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> result = new LinkedHashMap<>();
            map.forEach((k, v) -> result.put(k, write(v)));
            return result;
        }
        if (value instanceof List<?> list) return list.stream().map(YamlConfiguration::write).toList();
        return value;
    }

    public String getString(String path, String def) {
        // A dotted path such as a.b is looked up here as one whole key, while Bukkit splits paths
        // on dots into nested sections.
        Object value = values.get(path);
        return value == null ? def : String.valueOf(value);
    }

    public boolean getBoolean(String path) {
        return values.get(path) instanceof Boolean b && b;
    }

    public int getInt(String path) {
        return values.get(path) instanceof Number n ? n.intValue() : 0;
    }

    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    public double getDouble(String path, double def) {
        return values.get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public List<String> getStringList(String path) {
        // Every element is turned into text here, maps and nulls included; Bukkit's getStringList
        // keeps only strings and primitive wrappers and skips other elements.
        return values.get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    public List<Map<?, ?>> getMapList(String path) {
        if (!(values.get(path) instanceof List<?> list)) return List.of();
        return list.stream().filter(Map.class::isInstance).<Map<?, ?>>map(Map.class::cast).toList();
    }

    /** A null value removes the key. */
    public void set(String path, Object value) {
        if (value == null) values.remove(path);
        else values.put(path, value);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(write(values)));
    }
}
