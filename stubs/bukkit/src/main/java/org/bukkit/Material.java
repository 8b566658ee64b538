// Stand-in for the Bukkit server (a host that is not rebuilt): a handful of item materials.
package org.bukkit;

public enum Material {
    AIR, BONE, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, ROTTEN_FLESH;

    /** @return the material of that exact name, or null */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) return material;
        }
        return null;
    }
}
