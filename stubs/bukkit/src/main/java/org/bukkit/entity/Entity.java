// Stand-in for the Bukkit server (a host that is not rebuilt): an entity with position, rotation, velocity and gravity,
// vehicle and passengers, and persistent data.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final EntityType type;
    private final World world;
    double x, y, z;
    private float yaw, pitch;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean onGround, invulnerable, persistent, dead;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Entity(EntityType type, Location location) {
        this.type = type;
        world = location.getWorld();
        teleport(location);
    }

    public int getEntityId() { return id; }
    public EntityType getType() { return type; }
    public World getWorld() { return world; }
    public Location getLocation() { return new Location(world, x, y, z, yaw, pitch); }
    public int getChunkX() { return (int) Math.floor(x) >> 4; }
    public int getChunkZ() { return (int) Math.floor(z) >> 4; }
    public boolean isDead() { return dead; }
    public boolean isOnGround() { return onGround; }
    /**
     * Any vector is kept as given; Bukkit rejects a null or non-finite velocity with an exception.
     */
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
    public Entity getVehicle() { return vehicle; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isPersistent() { return persistent; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** Alive, in the world and in a loaded chunk. */
    public boolean isValid() {
        return !dead && world.isChunkLoaded(getChunkX(), getChunkZ());
    }

    public BoundingBox getBoundingBox() {
        double half = type.width / 2;
        return new BoundingBox(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Moves the entity and its passengers. */
    public boolean teleport(Location location) {
        // This always succeeds and carries passengers along. CraftBukkit instead returns false for
        // an entity that has passengers or has been removed, and makes a riding entity dismount
        // first.
        x = location.getX();
        y = location.getY();
        z = location.getZ();
        setRotation(location.getYaw(), location.getPitch());
        onGround = y <= 0;
        carryPassengers();
        return true;
    }

    public boolean addPassenger(Entity passenger) {
        passenger.vehicle = this;
        passengers.add(passenger);
        carryPassengers();
        return true;
    }

    /** Takes the entity out of its world; its passengers get off. */
    public void remove() {
        dead = true;
        world.removeEntity(this);
        passengers.forEach(p -> p.vehicle = null);
        passengers.clear();
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    /** One server tick: an entity that rides nothing moves by its velocity and falls to the ground at y 0. */
    public void tick() {
        if (vehicle != null) return;
        x += velocity.getX();
        y += velocity.getY();
        z += velocity.getZ();
        velocity = new Vector(velocity.getX() * 0.6, (velocity.getY() - 0.08) * 0.98, velocity.getZ() * 0.6);
        onGround = y <= 0;
        if (onGround) {
            y = 0;
            velocity = new Vector(velocity.getX(), 0, velocity.getZ());
        }
        carryPassengers();
    }

    private void carryPassengers() {
        for (Entity passenger : passengers) {
            passenger.x = x;
            passenger.y = y + type.height;
            passenger.z = z;
            passenger.carryPassengers();
        }
    }
}
