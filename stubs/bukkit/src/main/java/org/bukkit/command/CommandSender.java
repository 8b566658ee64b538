// Stand-in for the Bukkit server (a host that is not rebuilt): the console or a player.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);
}
