// Stand-in for the Bukkit server (a host that is not rebuilt): a plug-in's main class; its loader, description,
// data folder plugins/<name> and logger are set before the subclass constructor runs.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private record Loading(Server server, PluginDescriptionFile description, URLClassLoader loader) { }

    private static final ThreadLocal<Loading> LOADING = new ThreadLocal<>();

    private final Server server;
    private final PluginDescriptionFile description;
    private final URLClassLoader loader;
    private final File dataFolder;
    private final Logger logger;

    protected JavaPlugin() {
        Loading loading = LOADING.get();
        server = loading.server;
        description = loading.description;
        loader = loading.loader;
        dataFolder = new File(server.getPluginsFolder(), description.getName());
        logger = Logger.getLogger(description.getName());
    }

    /**
     * Reads plugin.yml from the source, a jar or a folder, and constructs the main class with a
     * class loader of the plug-in's own, so the plug-in's code source is that jar.
     */
    public static JavaPlugin load(Server server, URL source) throws ReflectiveOperationException, IOException {
        URLClassLoader loader = new URLClassLoader(new URL[] {source}, JavaPlugin.class.getClassLoader());
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            LOADING.set(new Loading(server, new PluginDescriptionFile(in), loader));
        }
        try {
            return (JavaPlugin) Class.forName(LOADING.get().description.getMain(), true, loader)
                    .getDeclaredConstructor().newInstance();
        } finally {
            LOADING.remove();
        }
    }

    public void onEnable() { }

    /** A command with no executor of its own does nothing and shows its usage. */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override public String getName() { return description.getName(); }
    @Override public PluginDescriptionFile getDescription() { return description; }
    @Override public Server getServer() { return server; }
    @Override public Logger getLogger() { return logger; }
    public File getDataFolder() { return dataFolder; }

    public Command getCommand(String name) {
        return server.getCommand(name);
    }

    /** Copies a file of the plug-in's jar into its data folder, unless it is there and replace is false. */
    public void saveResource(String path, boolean replace) {
        File file = new File(dataFolder, path);
        if (file.exists() && !replace) return;
        file.getParentFile().mkdirs();
        try (InputStream in = loader.findResource(path).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
