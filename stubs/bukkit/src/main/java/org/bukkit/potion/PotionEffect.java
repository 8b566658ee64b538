// Stand-in for the Bukkit server (a host that is not rebuilt): an effect type with a duration in ticks and an amplifier.
package org.bukkit.potion;

import org.bukkit.entity.LivingEntity;

public record PotionEffect(PotionEffectType type, int duration, int amplifier) {
    public boolean apply(LivingEntity entity) {
        return entity.addPotionEffect(this);
    }
}
