/*
 * Plugin entry point. The constructor builds one Configuration and one GiantProcessor that share
 * that Configuration. onEnable copies the bundled config if none exists, loads it, optionally
 * builds an updater from the configured channel, registers the giants command, and then starts the
 * processor. The order matters, because both the updater check and GiantProcessor.start read
 * values that only load fills in. Metrics are set up reflectively and skipped when that fails.
 */
package eu.m724.giants;

import eu.m724.giants.updater.PluginUpdater;
import eu.m724.giants.updater.UpdateCommand;

import java.io.File;
import java.lang.reflect.Constructor;

import org.bukkit.Location;
import org.bukkit.command.CommandExecutor;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class GiantsPlugin extends JavaPlugin implements CommandExecutor {
    private final File configFile;
    private final Configuration configuration;
    private final GiantProcessor giantProcessor;

    public GiantsPlugin() {
        configFile = new File(getDataFolder(), "config.yml");
        configuration = new Configuration(this, configFile);
        giantProcessor = new GiantProcessor(this, configuration);
    }

    @Override
    public void onEnable() {
        if (!configFile.exists()) {
            // false means an existing file is never overwritten; the copy only happens when
            // config.yml is missing.
            saveResource("config.yml", false);
        }

        configuration.load();

        UpdateCommand updateCommand = null;
        if (configuration.updater != null) {
            // The channel string comes from Configuration, for example "release" when the config
            // says true.
            PluginUpdater updater = PluginUpdater.build(this, configuration.updater);
            updater.initNotifier();
            updateCommand = new UpdateCommand(updater);
        }
        getCommand("giants").setExecutor(new GiantsCommand(this, configuration, updateCommand));

        giantProcessor.start();

        try {
            // Any exception while loading or constructing the class, including a missing class, is
            // logged at info level and the plugin keeps running.
            Class<?> clazz = Class.forName("eu.m724.giants.bukkit.Metrics");
            Constructor<?> constructor = clazz.getDeclaredConstructor(JavaPlugin.class, int.class);
            constructor.newInstance(this, 14131);
            getLogger().info("Enabled bStats");
        } catch (Exception e) {
            getLogger().info("Not using bStats (" + e.getClass().getName() + ")");
        }
    }

    public LivingEntity spawnGiant(Location location) {
        return giantProcessor.spawnGiant(location);
    }
}
