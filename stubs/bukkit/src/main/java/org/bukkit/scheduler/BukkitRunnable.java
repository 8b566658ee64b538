// Stand-in for the Bukkit server (a host that is not rebuilt): a task the server's scheduler runs.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    public void runTaskTimer(Plugin plugin, long delay, long period) {
        plugin.getServer().runTaskTimer(this, delay, period);
    }

    public void runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        plugin.getServer().runTaskTimerAsynchronously(this, delay, period);
    }
}
