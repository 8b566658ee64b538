// Stand-in for the Bukkit server (a host that is not rebuilt): a holder of @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
