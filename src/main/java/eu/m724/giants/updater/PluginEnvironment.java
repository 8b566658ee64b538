/*
 * Builds a fixed updater environment from a Bukkit plugin: its declared version, the given channel
 * and the path of the jar its class was loaded from.
 */
package eu.m724.giants.updater;

import eu.m724.jarupdater.environment.ConstantEnvironment;

import java.net.URI;
import java.nio.file.Path;

import org.bukkit.plugin.Plugin;

public class PluginEnvironment extends ConstantEnvironment {

    public PluginEnvironment(Plugin plugin, String channel) {
        super(plugin.getDescription().getVersion(), channel, Path.of(URI.create(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toString())));
    }

}
