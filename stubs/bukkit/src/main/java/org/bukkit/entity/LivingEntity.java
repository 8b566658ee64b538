// Stand-in for the Bukkit server (a host that is not rebuilt): an entity with health and potion effects.
package org.bukkit.entity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private double health = 20;
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    public double getHealth() { return health; }

    /** At 0 the entity dies: EntityDeathEvent fires, then it is removed. */
    public void setHealth(double health) {
        this.health = Math.max(0, health);
        if (this.health == 0 && !isDead()) die();
    }

    protected void die() {
        getWorld().getServer().getPluginManager().callEvent(new EntityDeathEvent(this));
        remove();
    }

    public void damage(double amount, Entity source) {
        if (!isInvulnerable()) setHealth(health - amount);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.type(), effect);
        return true;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }
}
