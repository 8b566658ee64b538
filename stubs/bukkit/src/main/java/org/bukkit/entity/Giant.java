// Stand-in for the Bukkit server (a host that is not rebuilt): a Giant.
package org.bukkit.entity;

import org.bukkit.Location;

public class Giant extends LivingEntity {
    public Giant(Location location) {
        super(EntityType.GIANT, location);
    }
}
