// Stand-in for the Bukkit server (a host that is not rebuilt): a flat world with ground at y 0, its entities, dropped items and unloaded chunks.
package org.bukkit;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Giant;
import org.bukkit.entity.Husk;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public class World {
    private final Server server;
    private final String name;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final List<ItemStack> droppedItems = new CopyOnWriteArrayList<>();
    private final Set<List<Integer>> unloadedChunks = ConcurrentHashMap.newKeySet();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }
    public Server getServer() { return server; }
    public List<Entity> getEntities() { return List.copyOf(entities); }
    public List<ItemStack> getDroppedItems() { return List.copyOf(droppedItems); }

    public List<Player> getPlayers() {
        return entities.stream().filter(e -> e instanceof Player).map(Player.class::cast).toList();
    }

    /** Fires EntitySpawnEvent; a cancelled spawn adds nothing to the world. */
    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = switch (type) {
            case GIANT -> new Giant(location);
            case HUSK -> new Husk(location);
            default -> new LivingEntity(type, location);
        };
        EntitySpawnEvent event = new EntitySpawnEvent(entity);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) entities.add(entity);
        return entity;
    }

    public void addEntity(Entity entity) { entities.add(entity); }
    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** Valid entities whose box overlaps the given one and that pass the filter. */
    public List<Entity> getNearbyEntities(BoundingBox box, Predicate<Entity> filter) {
        return entities.stream()
                .filter(e -> e.isValid() && box.overlaps(e.getBoundingBox()) && filter.test(e))
                .toList();
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        droppedItems.add(item);
    }

    public boolean isChunkLoaded(int x, int z) {
        return !unloadedChunks.contains(List.of(x, z));
    }

    /** The chunk's entities become invalid until it is loaded again. */
    public void unloadChunk(int x, int z) {
        unloadedChunks.add(List.of(x, z));
    }

    /** Loading an unloaded chunk makes its entities valid again and fires ChunkLoadEvent. */
    public void loadChunk(int x, int z) {
        if (unloadedChunks.remove(List.of(x, z))) {
            server.getPluginManager().callEvent(new ChunkLoadEvent(new Chunk(this, x, z)));
        }
    }

    public void tick() {
        for (Entity entity : entities) {
            if (entity.isValid()) entity.tick();
        }
    }
}
