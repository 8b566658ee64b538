package eu.m724.giants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Giant;
import org.bukkit.entity.Husk;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class GiantTest extends ServerTestBase {
    /**
     * With attackDamage 2, each hit takes 2 of a player's 20 health. For example, alice ends at 16
     * after four ticks in aiTickHitsPlayersInReachAndTurnsTheGiant, which is two hits.
     */
    static final String AI = "updater: false\nai: true\nattackDamage: 2\nattackDelay: 2\nattackReach: 1\n";

    Giant giant() {
        // Gives null when no Giant exists, so a test that then calls a method on it fails with a
        // NullPointerException.
        return (Giant) entities().stream().filter(e -> e instanceof Giant).findFirst().orElse(null);
    }

    Player spawnAsAlice() throws InterruptedException {
        // alice joins as op because the spawn command refuses players without permission, and she
        // joins at 0 0 0, where the Giant then appears.
        run("join alice op", "as alice giants spawn");
        return server.getPlayer("alice");
    }

    @Test
    void zombieSpawnsBecomeGiantsOutsideBlacklistedWorlds() throws Exception {
        start(AI + "chance: 1\nblacklist: [world_nether]\n");
        run("summon zombie 5 0 5", "summon zombie 0 0 0 world_nether");

        // The zombie in "world" is replaced by a Giant, listed first, and a Husk, listed second,
        // that rides it. The nether zombie stays a zombie because its world is blacklisted.
        assertEquals(List.of(EntityType.GIANT, EntityType.HUSK), entities().stream().map(Entity::getType).toList());
        assertEquals(giant(), entities().get(1).getVehicle());
        assertEquals(EntityType.ZOMBIE, server.getWorld("world_nether").getEntities().get(0).getType());

        // start again builds a new server over the same folder, overwriting config.yml, so chance
        // 0 leaves the summoned zombie unchanged.
        start(AI + "chance: 0\n");
        run("summon zombie 5 0 5");
        assertEquals(List.of(EntityType.ZOMBIE), entities().stream().map(Entity::getType).toList());
    }

    @Test
    void spawnCommandMakesAGiantWithATaggedHuskAndEffects() throws Exception {
        start(AI + "effects: [SPEED:1]\n");
        Player alice = spawnAsAlice();

        Giant giant = giant();
        assertEquals(alice.getLocation().toString(), giant.getLocation().toString());
        // "SPEED:1" becomes amplifier 1 with a duration of Integer.MAX_VALUE ticks.
        assertEquals(List.of(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 1)), giant.getActivePotionEffects());
        Husk husk = (Husk) giant.getPassengers().get(0);
        assertEquals(PotionEffectType.INVISIBILITY, husk.getActivePotionEffects().iterator().next().type());
        assertTrue(husk.isInvulnerable() && husk.isPersistent());
        // This giants:husk integer tag is the one that loadedChunksTrackHusksAgainAndKillStrayOnes
        // puts on a stray husk to have it killed.
        assertTrue(husk.getPersistentDataContainer().has(new NamespacedKey(plugin, "husk"), PersistentDataType.INTEGER));

        start("updater: false\nai: false\nattackDamage: 2\n");
        alice = spawnAsAlice();
        run("tick 3");
        // With ai false, spawning makes only the Giant and no husk, and three ticks leave alice
        // untouched at 20 health.
        assertEquals(List.of(EntityType.GIANT), entities().stream().map(Entity::getType).toList());
        assertEquals(20, alice.getHealth());
    }

    @Test
    void aiTickHitsPlayersInReachAndTurnsTheGiant() throws Exception {
        start(AI);
        Player alice = spawnAsAlice();
        // alice stands in reach and bob at 5 0 5 does not, so only alice loses health.
        run("tp alice 2 0 0", "join bob", "tp bob 5 0 5", "tick 4");
        assertEquals(16, alice.getHealth());
        assertEquals(20, server.getPlayer("bob").getHealth());
        // A yaw of -90 is the Minecraft heading toward positive X, where alice stands at 2 0 0.
        assertEquals(-90, giant().getLocation().getYaw());
        assertEquals(giant().getPassengers().get(0).getLocation().getYaw(), giant().getLocation().getYaw());
    }

    /** Heights of the Giant over the given number of ticks. */
    List<Double> heights(int ticks) {
        List<Double> heights = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            server.tick();
            heights.add(giant().getLocation().getY());
        }
        return heights;
    }

    static double max(List<Double> heights) {
        return heights.stream().mapToDouble(h -> h).max().orElse(0);
    }

    /** How often the Giant started to rise. */
    static long jumps(List<Double> heights) {
        // Counts index i where the height rose and the step before was not a rise, or i is 1. For
        // example, 0, 0.42, 0.8, 0.5, 0, 0.42 counts 2, at i 1 and i 5.
        return IntStream.range(1, heights.size())
                .filter(i -> heights.get(i) > heights.get(i - 1) && (i == 1 || heights.get(i - 1) <= heights.get(i - 2)))
                .count();
    }

    @Test
    void giantsJumpByModeAtMostOncePerDelay() throws Exception {
        start(AI);
        spawnAsAlice();
        // Mode 1 with condition 0, alice 5 blocks up, and two ticks to settle before sampling.
        run("giants jm 1", "giants jc 0", "tp alice 1 5 1", "tick 2");
        List<Double> heights = heights(30);
        // Mode 1 lifts the Giant above one block, and the sample also holds 0.0, so it landed
        // again within 30 ticks.
        assertTrue(max(heights) > 1 && heights.contains(0.0));

        // With this delay, no new rise may start in the next 30 ticks, and the last sample finds
        // the Giant on the ground.
        run("giants jd 60000");
        heights = heights(30);
        assertEquals(0, jumps(heights));
        assertEquals(0.0, heights.get(29));

        run("giants jd 0", "giants jm 2");
        heights = heights(30);
        // Mode 2 peaks at exactly 0.42, the jump height that "giants jh" reports by default. With
        // delay 0 it jumps more than once in 30 ticks.
        assertEquals(0.42, max(heights));
        assertTrue(jumps(heights) > 1);
    }

    @Test
    void jumpConditionsDecideWhetherAStuckGiantJumps() throws Exception {
        start(AI);
        spawnAsAlice();
        run("giants jm 2", "tick 2", "tp alice 2 0 0");
        // alice is level with the Giant, and the default condition gives no rise in three ticks.
        assertEquals(0, max(heights(3)));

        run("giants jc 1");
        assertEquals(0, max(heights(3)));
        // Under condition 1, the Giant stays down while alice is level but rises 0.42 within one
        // tick once she is 5 blocks up.
        run("tp alice 2 5 0");
        assertEquals(0.42, max(heights(1)));

        run("tp alice 2 0 0", "giants jc 2");
        // Condition 2 makes the Giant jump even with alice level.
        assertTrue(jumps(heights(10)) > 0);
    }

    @Test
    void loadedChunksTrackHusksAgainAndKillStrayOnes() throws Exception {
        start(AI);
        Player alice = spawnAsAlice();
        // After chunk 0 0 is unloaded and loaded again, alice ends at 18, one hit of 2, so the
        // reloaded Giant attacks again.
        run("unload 0 0", "tick 3", "load 0 0", "tick 2");
        assertEquals(18, alice.getHealth());

        // At 40 40 the stray lies in chunk 2 2, since 40 / 16 rounds down to 2. It carries the
        // husk tag but rides no Giant, and loading that chunk kills it.
        Husk stray = (Husk) world().spawnEntity(alice.getLocation().add(40, 0, 40), EntityType.HUSK);
        stray.getPersistentDataContainer().set(new NamespacedKey(plugin, "husk"), PersistentDataType.INTEGER, 1);
        run("unload 2 2", "load 2 2");
        assertTrue(stray.isDead());
    }

    @Test
    void deadGiantsRollDropsAndTheirHuskDies() throws Exception {
        start(AI + "drops:\n- {material: DIAMOND, quantityMin: 2, quantityMax: 4, chance: 1.0}\n"
                + "- {material: EMERALD, quantityMin: 1, quantityMax: 1, chance: 0.0}\n");
        spawnAsAlice();
        Entity husk = giant().getPassengers().get(0);
        // The console kill sets the Giant's health to 0. The DIAMOND entry with chance 1.0 always
        // drops, while EMERALD with chance 0.0 never does, so exactly one item is left.
        run("kill " + giant().getEntityId());

        assertTrue(husk.isDead());
        assertEquals(1, world().getDroppedItems().size());
        ItemStack drop = world().getDroppedItems().get(0);
        assertEquals("DIAMOND", drop.getType().name());
        // The amount is drawn from quantityMin to quantityMax inclusive, here 2 to 4.
        assertTrue(drop.getAmount() >= 2 && drop.getAmount() <= 4);
    }

    @Test
    void serializedItemsLoadAsDrops() throws Exception {
        start(AI);
        run("giants serialize", "join alice op", "hold alice DIAMOND 3", "as alice giants serialize");
        // The console is refused first. Then alice, an op holding 3 DIAMOND, writes an
        // item-<digits>.yml file into the plug-in folder.
        assertEquals("Only players can use this command.", console.getMessages().get(0));

        Path file;
        try (var files = Files.list(folder.resolve("plugins/Giants"))) {
            file = files.filter(f -> f.getFileName().toString().matches("item-\\d+\\.yml")).findFirst().orElseThrow();
        }
        // Renaming the file's top key to drops: turns the serialized item into a drop entry, which
        // then drops as "3 DIAMOND".
        start(AI + Files.readString(file).replace("copy_everything_below_to_config_yml:", "drops:"));
        spawnAsAlice();
        run("kill " + giant().getEntityId());
        assertEquals("3 DIAMOND", world().getDroppedItems().get(0).toString());
    }

    @Test
    void badEffectAndDropLinesAreLoggedAndSkipped() throws Exception {
        // Capturing starts before start, so warnings logged while the plug-in enables are
        // collected.
        List<String> warnings = capture("Giants.Configuration");
        start(AI + "effects: [NOPE:1, SPEED:x, SLOWNESS, SPEED:1]\ndrops:\n"
                + "- {material: NOPE, quantityMin: 1, quantityMax: 1, chance: 1.0}\n"
                + "- {material: DIAMOND, quantityMin: 1, quantityMax: 1, chance: 1}\n");
        // An unknown effect, a non-numeric amplifier, a missing amplifier and an unknown material
        // are each logged and skipped. Only SPEED:1 and the DIAMOND drop, whose integer chance 1
        // is accepted, remain.
        assertTrue(warnings.containsAll(List.of("NOPE:1", "Invalid PotionEffectType", "SPEED:x", "SLOWNESS", "Invalid Material")));

        spawnAsAlice();
        assertEquals(1, giant().getActivePotionEffects().size());
        run("kill " + giant().getEntityId());
        assertEquals("1 DIAMOND", world().getDroppedItems().get(0).toString());
    }
}
