// Stand-in for the Bukkit server (a host that is not rebuilt): a Husk; it targets the nearest player in its world and faces it each tick.
package org.bukkit.entity;

import java.util.Comparator;

import org.bukkit.Location;

public class Husk extends LivingEntity {
    public Husk(Location location) {
        super(EntityType.HUSK, location);
    }

    public LivingEntity getTarget() {
        return getWorld().getPlayers().stream()
                .min(Comparator.comparingDouble(p -> Math.pow(p.x - x, 2) + Math.pow(p.y - y, 2) + Math.pow(p.z - z, 2)))
                .orElse(null);
    }

    @Override
    public void tick() {
        super.tick();
        LivingEntity target = getTarget();
        if (target == null) return;
        double dx = target.x - x, dy = target.y - y, dz = target.z - z;
        setRotation((float) Math.toDegrees(Math.atan2(-dx, dz)), (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz))));
    }
}
