/*
 * Reads the plugin's YAML config file into package-visible fields. GiantProcessor reads these
 * fields on each use, and GiantsCommand rewrites some of them at runtime. load must run before
 * GiantProcessor.start, because start reads ai and attackDelay once to decide whether to schedule
 * its repeating task and how often it runs. Bad potion-effect or drop entries are logged and
 * skipped, and the rest of the load goes on. defaultJumpHeight maps a jump mode to a starting
 * height, with -1 meaning no height.
 */
package eu.m724.giants;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class Configuration {
    private final File file;
    private final Logger logger;

    /**
     * Update channel passed to PluginUpdater.build, or null when updates are off. When it is null,
     * GiantsPlugin creates no updater and the update subcommand replies that the updater is
     * disabled.
     */
    String updater;

    boolean ai;
    double attackDamage;
    /**
     * Period, in server ticks, of GiantProcessor's repeating attack task; it is only read when
     * that task is scheduled.
     */
    int attackDelay;
    Vector attackReach;
    int jumpMode;
    int jumpCondition;
    /**
     * Minimum gap in milliseconds between jump checks, compared against differences of
     * System.currentTimeMillis in processJump.
     */
    int jumpDelay;
    /**
     * -1 marks the height as not yet chosen; load and the jm command each replace it with
     * defaultJumpHeight only while it still holds -1.
     */
    double jumpHeight = -1;
    /**
     * Compared as chance > nextDouble(), where nextDouble is in [0, 1): 0 never replaces a zombie,
     * 0.05 replaces about one in twenty, and 1 replaces every one.
     */
    double chance;
    List<String> worldBlacklist;
    Set<PotionEffect> effects = new HashSet<>();
    Set<Drop> drops = new HashSet<>();

    public Configuration(Plugin plugin, File file) {
        this.file = file;
        logger = Logger.getLogger(plugin.getLogger().getName() + ".Configuration");
    }

    public void load() {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

        updater = config.getString("updater", "true");
        // Any other string, such as a channel name, is kept as given; a missing key defaults to
        // "true" and so becomes "release".
        if (updater.equalsIgnoreCase("true")) {
            updater = "release";
        } else if (updater.equalsIgnoreCase("false")) {
            updater = null;
        }

        ai = config.getBoolean("ai");
        chance = config.getDouble("chance");

        attackDamage = config.getDouble("attackDamage");
        attackDelay = config.getInt("attackDelay");

        jumpMode = config.getInt("jumpMode");
        jumpCondition = config.getInt("jumpCondition");
        jumpDelay = config.getInt("jumpDelay");
        if (jumpMode != 0) {
            jumpHeight = config.getDouble("jumpHeight", -1);
            // An explicit jumpHeight of -1 cannot be told apart from a missing key, so it also
            // falls back to the mode's default, e.g. 0.42 for mode 1.
            if (jumpHeight == -1) jumpHeight = defaultJumpHeight();
            logger.info("Jumping is experimental.");
            logger.info("Jump mode: " + jumpMode);
            logger.info("Jump condition: " + jumpCondition);
            logger.info("Jump height: " + jumpHeight);
        }

        double horizontalReach = config.getDouble("attackReach");
        double verticalReach = config.getDouble("attackVerticalReach"); // Overhead reach
        // BoundingBox.expand grows each axis on both sides, so reach 1 and vertical reach 2 widen
        // the Giant's box by 1 block on each horizontal side and by 2 blocks both above and below.
        attackReach = new Vector(horizontalReach, verticalReach, horizontalReach);
        worldBlacklist = config.getStringList("blacklist");

        // Each line has the form "NAME:amplifier". A bad number (an IllegalArgumentException) or a
        // missing amplifier only gets that line logged and skipped.
        for (String line : config.getStringList("effects")) {
            String[] parts = line.split(":");
            try {
                PotionEffectType effectType = PotionEffectType.getByName(parts[0]);
                // getByName returns null for an unknown name; throwing here sends that case to the
                // same log-and-skip handler.
                if (effectType == null) throw new IllegalArgumentException("Invalid PotionEffectType");
                int amplifier = Integer.parseInt(parts[1]);
                // A duration of Integer.MAX_VALUE ticks keeps the effect on for as long as the
                // Giant lives; spawnGiant adds each effect in this set to every new Giant.
                effects.add(new PotionEffect(effectType, Integer.MAX_VALUE, amplifier));
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                logger.warning("Parsing a potion effect failed:");
                logger.warning(line);
                logger.warning(e.getMessage());
            }
        }

        // Drops
        for (Map<?, ?> dropMap : config.getMapList("drops")) {
            try {
                ItemStack itemStack;
                // An itemStack entry holds a whole serialized stack, as written by the serialize
                // command; otherwise only a material name is read, and the stack has an amount of
                // 1.
                if (dropMap.containsKey("itemStack")) {
                    itemStack = (ItemStack) dropMap.get("itemStack");
                } else {
                    Material material = Material.getMaterial((String) dropMap.get("material"));
                    if (material == null) throw new IllegalArgumentException("Invalid Material");
                    itemStack = new ItemStack(material, 1);
                }
                int min = (int) dropMap.get("quantityMin");
                int max = (int) dropMap.get("quantityMax");
                double chance;
                try {
                    // normally it's read as a Double, but sometimes it's parsed as an Integer when it
                    // doesn't have a decimal point
                    chance = (double) dropMap.get("chance");
                } catch (ClassCastException e) {
                    // The serialize command writes chance as the integer 1, which takes this path
                    // and becomes 1.0.
                    chance = ((Integer) dropMap.get("chance")).doubleValue();
                }
                drops.add(new Drop(itemStack, min, max, chance));
            } catch (IllegalArgumentException e) {
                logger.warning("Parsing a drop failed:");
                logger.warning(e.getMessage());
            }
        }
    }

    /**
     * Modes 1 and 2 default to 0.42 and modes 3 and 4 to 1.2; 0 and any other mode return -1, the
     * same not-set marker that jumpHeight starts with.
     */
    public double defaultJumpHeight() {
        switch (jumpMode) {
            case 1:
            case 2: return 0.42;
            case 3:
            case 4: return 1.2;
        }

        return -1;
    }
}
