/*
 * Turns some zombie spawns into Giants. When ai is on, each Giant carries an invisible,
 * invulnerable Husk rider tagged with huskKey. A repeating task walks trackedHusks every
 * attackDelay ticks: it damages nearby players on the Giant's behalf, copies the Husk's head
 * rotation onto the Giant, and feeds the Husk's target into the jump logic. The chunk-load
 * listener re-tracks tagged Husks after they unload or the server restarts, and the death listener
 * rolls drops and clears per-Giant state. start must be called once after Configuration.load,
 * because it reads ai and attackDelay only then and it is what registers the listeners.
 */
package eu.m724.giants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Giant;
import org.bukkit.entity.Husk;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Handles everything related to Giants spawning, AI and jumping!
 */
public class GiantProcessor implements Listener {
    private final JavaPlugin plugin;
    private final Configuration configuration;
    private final Logger logger;

    /**
     * Tagged Husks riding live Giants. spawnGiant and onChunkLoad add to it, and the task removes
     * a Husk once the Husk is invalid or no longer rides a Giant.
     */
    private final Set<Husk> trackedHusks = new HashSet<>();
    /**
     * Giant location seen on the previous task run, used to tell whether the Giant has stopped
     * moving along an axis.
     */
    private final Map<Entity, Location> giantLocationMap = new HashMap<>();
    /**
     * Wall-clock millis of the last jump check that found the Giant on the ground, whether or not
     * it then jumped.
     */
    private final Map<Entity, Long> giantLastJump = new HashMap<>();

    private final ThreadLocalRandom random;

    /**
     * Marks Husks spawned by this class. Only the key's presence is tested; its stored value is
     * VERSION.
     */
    private final NamespacedKey huskKey;

    public GiantProcessor(JavaPlugin plugin, Configuration configuration) {
        this.plugin = plugin;
        random = ThreadLocalRandom.current();
        this.configuration = configuration;
        logger = Logger.getLogger(plugin.getLogger().getName() + ".GiantProcessor");
        huskKey = new NamespacedKey(plugin, "husk");
    }

    void start() {
        // Without ai no Husks are spawned and no task runs, so attacks, head rotation and jumping
        // are all off; the listeners are still registered below.
        if (configuration.ai) {
            new BukkitRunnable() { @Override public void run() {
                // Iterates over a copy because the loop removes Husks from trackedHusks, which
                // would otherwise throw ConcurrentModificationException.
                for (Husk husk : Set.copyOf(trackedHusks)) {
                    if (husk.isValid()) {
                        Location huskLocation = husk.getLocation();
                        Entity giant = husk.getVehicle();
                        if (giant instanceof Giant) {
                            // An invalid Giant, for example one in an unloaded chunk, is skipped
                            // for this run, but its Husk stays tracked.
                            if (giant.isValid()) {
                                // damage every vulnerable player within the expanded hitbox
                                giant.getWorld()
                                        .getNearbyEntities(
                                                giant.getBoundingBox().expand(configuration.attackReach),
                                                e -> (e instanceof Player && !e.isInvulnerable()))
                                        .forEach(p -> ((Player) p).damage(configuration.attackDamage, giant));

                                // rotate Giant's head along with Husk's
                                giant.setRotation(huskLocation.getYaw(), huskLocation.getPitch());

                                if (configuration.jumpMode != 0) {
                                    // remember the last location to tell whether the Giant is stuck
                                    Location prevLocation = giantLocationMap.get(giant);
                                    Location location = giant.getLocation();
                                    // On the first sample both locations are the same, so the
                                    // delta is zero and jump conditions 1 and 2 treat the Giant as
                                    // stuck.
                                    if (prevLocation == null) prevLocation = location;
                                    giantLocationMap.put(giant, location);
                                    // The Husk's own targeting picks whom to jump toward; with no
                                    // target, no jump check is made.
                                    LivingEntity target = husk.getTarget();
                                    if (target != null) {
                                        processJump(giant, prevLocation, location, target.getLocation());
                                    }
                                }
                            }
                        } else {
                            // The Husk no longer rides a Giant, so it is killed rather than left
                            // as an invisible, invulnerable mob.
                            husk.setHealth(0);
                            trackedHusks.remove(husk);
                            logger.fine("Husk killed because Giant died at " + husk.getLocation());
                        }
                    } else {
                        trackedHusks.remove(husk);
                        logger.fine("Husk unloaded at " + husk.getLocation());
                    }
                }
            }}.runTaskTimer(plugin, 0, configuration.attackDelay);
        }

        // Listeners are registered whether or not ai is on, so chance spawns, drops and stray-Husk
        // cleanup always work.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    private void processJump(Entity giant, Location prevLocation, Location location, Location targetLocation) {
        long now = System.currentTimeMillis();
        // getOrDefault(0) lets the first check through. With jumpDelay 2000, checks run at most
        // once every 2 seconds per Giant.
        if (now - giantLastJump.getOrDefault(giant, 0L) < configuration.jumpDelay) return;

        // The timestamp is set before the condition test, so a failed condition still waits a full
        // jumpDelay before the next try.
        if (giant.isOnGround()) {
            giantLastJump.put(giant, now);

            if (configuration.jumpCondition == 0) {

                // if target is above
                if (targetLocation.subtract(location).getY() > 0) {
                    jump(giant);
                }

            } else if (configuration.jumpCondition == 1) {

                // delta is the previous location minus the current one. Moving from (10, 64, 5) to
                // (10, 64, 7) gives X == 0, which counts as stuck on one axis.
                Location delta = prevLocation.subtract(location);
                // if target is above and one of X and Z is 0 (can be jumped at)
                if (targetLocation.subtract(location).getY() > 0 && (delta.getX() == 0 || delta.getZ() == 0)) {
                    jump(giant);
                }

            } else if (configuration.jumpCondition == 2){

                Location delta = prevLocation.subtract(location);
                // if one of X and Z is 0 (stuck)
                if (delta.getX() == 0 || delta.getZ() == 0) {
                    jump(giant);
                }

            }
        }
    }

    /**
     * Only modes 1 and 2 move the Giant; any other value, including 3 and 4, does nothing here.
     */
    private void jump(Entity giant) {
        if (configuration.jumpMode == 1) {
            // setVelocity replaces the whole velocity, so any horizontal motion is dropped for the
            // jump.
            giant.setVelocity(new Vector(0, configuration.jumpHeight, 0));
        } else if (configuration.jumpMode == 2) {
            // Moves the Giant straight up by jumpHeight blocks instead of using physics.
            giant.teleport(giant.getLocation().add(0, configuration.jumpHeight, 0));
        }
    }

    /**
     * Spawn a Giant at a specified Location, with all configured properties
     */
    public LivingEntity spawnGiant(Location pos) {
        LivingEntity entity = (LivingEntity) pos.getWorld().spawnEntity(pos, EntityType.GIANT);
        if (configuration.ai) {
            // Invisibility hides the Husk, invulnerability keeps it from being killed on its own,
            // and persistence keeps it from despawning so it can be re-tracked on chunk load.
            LivingEntity passenger = (LivingEntity) pos.getWorld().spawnEntity(pos, EntityType.HUSK);
            new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1).apply(passenger);
            passenger.setInvulnerable(true);
            passenger.setPersistent(true);
            passenger.getPersistentDataContainer().set(huskKey, PersistentDataType.INTEGER, VERSION);
            entity.addPassenger(passenger);

            trackedHusks.add((Husk) passenger);
        }

        // Configured effects go on the Giant only, never on the Husk.
        configuration.effects.forEach(entity::addPotionEffect);

        logger.fine("Spawned a Giant at " + pos);

        return entity;
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // when a chunk is loaded, save Giants (as husks) in that chunk to trackedHusks to keep moving them

        Entity[] entities = event.getChunk().getEntities();

        logger.fine("Chunk loaded: " + event.getChunk().getX() + " " + event.getChunk().getZ());

        // Only Husks carrying huskKey are considered, so ordinary Husks in the chunk are left
        // alone.
        Husk[] husks = Arrays.stream(entities)
                .filter(entity ->
                        entity instanceof Husk &&
                                entity.getPersistentDataContainer().has(huskKey, PersistentDataType.INTEGER)
                )
                .map(Husk.class::cast)
                .toArray(Husk[]::new);

        for (Husk husk : husks) {
            logger.fine("Husk found at " + husk.getLocation());
            Entity giant = husk.getVehicle();
            if (giant instanceof Giant) {
                trackedHusks.add(husk); // linked husk, add to trackedHusks
                logger.fine("Tracking a loaded Giant at " + giant.getLocation());
            } else {
                // A tagged Husk without a Giant vehicle is left over from a Giant that died or was
                // removed while unloaded.
                husk.setHealth(0); // stray husk, kill it
                logger.fine("Stray Husk killed at " + husk.getLocation());
            }
        }
    }

    // by chance, replace a zombie spawn with a Giant
    @EventHandler
    public void entitySpawn(EntitySpawnEvent e) {
        // The blacklist is checked before the type, so blacklisted worlds keep all their zombies.
        if (configuration.worldBlacklist.contains(e.getLocation().getWorld().getName())) return;

        if (e.getEntityType() == EntityType.ZOMBIE) {
            // The Giant and Husk spawned below fire their own spawn events, but neither is ZOMBIE,
            // so they are never replaced in turn.
            if (configuration.chance > random.nextDouble()) {
                e.setCancelled(true);
                spawnGiant(e.getLocation());
                logger.fine("Spawned a Giant by chance at " + e.getLocation());
            }
        }
    }

    // apply drops and kill the Husk passenger
    @EventHandler
    public void entityDeath(EntityDeathEvent e) {
        LivingEntity entity = e.getEntity();
        if (entity.getType() != EntityType.GIANT) return;

        Location location = entity.getLocation();

        logger.fine("A Giant died at " + location);

        // drops
        for (Drop drop : configuration.drops) {
            logger.fine("Rolling a drop");
            // Each configured drop is rolled on its own, so several drops, or none, can fall from
            // one Giant.
            if (drop.chance > random.nextDouble()) {
                ItemStack is = drop.generateItemStack();
                entity.getWorld().dropItemNaturally(location, is);
                logger.fine("Dropped " + is);
            }
        }

        // Only tagged passengers are killed; the dead Husk is dropped from trackedHusks on the
        // task's next run, when isValid is false.
        for (Entity passenger : entity.getPassengers()) {
            if (passenger.getPersistentDataContainer().has(huskKey, PersistentDataType.INTEGER)) {
                ((LivingEntity) passenger).setHealth(0);
                logger.fine("Killed a Husk");
            }
        }

        giantLocationMap.remove(entity);
        giantLastJump.remove(entity);
    }

    /**
     * Written as the husk tag value on each spawned Husk.
     */
    private static final int VERSION = 1;
}
