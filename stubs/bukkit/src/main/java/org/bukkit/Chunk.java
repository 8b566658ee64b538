// Stand-in for the Bukkit server (a host that is not rebuilt): a 16 by 16 block column of a world.
package org.bukkit;

import org.bukkit.entity.Entity;

public class Chunk {
    private final World world;
    private final int x, z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() { return x; }
    public int getZ() { return z; }

    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(e -> e.getChunkX() == x && e.getChunkZ() == z)
                .toArray(Entity[]::new);
    }
}
