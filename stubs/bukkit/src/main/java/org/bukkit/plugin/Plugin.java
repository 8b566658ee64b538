// Stand-in for the Bukkit server (a host that is not rebuilt): what a plug-in shows the server and other code.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    Server getServer();

    Logger getLogger();
}
