// Stand-in for the Bukkit server (a host that is not rebuilt): fired before an entity is added to its world.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class EntitySpawnEvent {
    private final Entity entity;
    private boolean cancelled;

    public EntitySpawnEvent(Entity entity) {
        this.entity = entity;
    }

    public EntityType getEntityType() { return entity.getType(); }
    public Location getLocation() { return entity.getLocation(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
