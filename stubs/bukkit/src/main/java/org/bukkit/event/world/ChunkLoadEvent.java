// Stand-in for the Bukkit server (a host that is not rebuilt): fired when an unloaded chunk is loaded again.
package org.bukkit.event.world;

import org.bukkit.Chunk;

public class ChunkLoadEvent {
    private final Chunk chunk;

    public ChunkLoadEvent(Chunk chunk) {
        this.chunk = chunk;
    }

    public Chunk getChunk() { return chunk; }
}
