// Stand-in for the Bukkit server (a host that is not rebuilt): a handful of potion effect types.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, SLOWNESS, STRENGTH, REGENERATION, RESISTANCE, INVISIBILITY;

    /** @return the type of that name, in any case, or null */
    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return null;
    }
}
