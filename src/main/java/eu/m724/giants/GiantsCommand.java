/*
 * Handles the giants command. The first argument names a subcommand, and the sender needs the
 * permission giants.command.<subcommand> for it. The subcommands spawn a Giant at a player, save
 * the held item as a drop entry in a YAML file, read or change the jump settings, or hand off to
 * the updater. The jm, jh, jc and jd subcommands write straight into the shared Configuration
 * object, so the running GiantProcessor sees the new values on its next task run; they are never
 * saved to config.yml. The method returns true on every path, including unknown subcommands.
 */
package eu.m724.giants;

import eu.m724.giants.updater.UpdateCommand;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GiantsCommand implements CommandExecutor {
    private final GiantsPlugin plugin;
    private final Configuration configuration;
    private final UpdateCommand updateCommand;

    public GiantsCommand(GiantsPlugin plugin, Configuration configuration, UpdateCommand updateCommand) {
        this.plugin = plugin;
        this.configuration = configuration;
        this.updateCommand = updateCommand;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, any sender gets the version, and no permission is checked.
        if (args.length == 0) {
            sender.sendMessage("Giants " + plugin.getDescription().getVersion());
            return true;
        }

        String action = args[0];

        // The permission is checked before the name is matched, so "/giants spawn" needs
        // giants.command.spawn. An unknown subcommand that the sender does hold permission for
        // falls through and gets no reply.
        if (!sender.hasPermission("giants.command." + action)) {
            sender.sendMessage("You don't have permission to use this command, or it doesn't exist.");
            return true;
        }

        Player player = sender instanceof Player ? ((Player) sender) : null;

        if (action.equals("spawn")) {
            if (player != null) {
                // Goes through GiantProcessor.spawnGiant, so the Giant gets its Husk rider and
                // configured effects just like a chance spawn.
                plugin.spawnGiant(player.getLocation());
                sender.sendMessage("Spawned a Giant");
            } else {
                sender.sendMessage("Only players can use this command.");
            }
        } else if (action.equals("serialize")) {
            if (player != null) {
                ItemStack itemStack = player.getInventory().getItemInMainHand();

                List<Map<String, Object>> list = new ArrayList<>();
                // The keys match what Configuration.load reads from each drops entry, so the map
                // can be pasted under drops unchanged.
                Map<String, Object> map = new LinkedHashMap<>();
                // An integer here takes the Integer fallback when the config is loaded, giving
                // chance 1.0, so the drop always falls.
                map.put("chance", 1);
                map.put("quantityMin", itemStack.getAmount());
                map.put("quantityMax", itemStack.getAmount());
                map.put("itemStack", itemStack);
                list.add(map);

                YamlConfiguration yamlConfiguration = new YamlConfiguration();
                try {
                    // setInlineComments isn't available on every server, so it's looked up reflectively
                    Method method = yamlConfiguration.getClass().getMethod("setInlineComments", String.class, List.class);
                    // The list is stored under "v" before the comment is attached to that path.
                    yamlConfiguration.set("v", list);
                    method.invoke(yamlConfiguration, "v", List.of("Copy the below content to your config.yml"));
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    // unsupported server, put the instruction in the key instead
                    yamlConfiguration.set("v", null);
                    yamlConfiguration.set("copy_everything_below_to_config_yml", list);
                }

                // The name includes the current millis, so repeated uses do not overwrite each
                // other unless they fall in the same millisecond.
                String name = "item-" + System.currentTimeMillis() + ".yml";
                File file = new File(plugin.getDataFolder(), name);
                try {
                    yamlConfiguration.save(file);

                    sender.sendMessage("Saved to plugins/Giants/" + name + ". To add it as a drop, see instructions in the file.");
                } catch (IOException e) {
                    sender.sendMessage("Error saving file. See console for details.");
                    // The sender is told first, then the failure is rethrown so the cause is
                    // logged.
                    throw new RuntimeException("Error saving file to " + file.getName(), e);
                }
            } else {
                sender.sendMessage("Only players can use this command.");
            }
        } else if (action.equals("jm")) {
            if (args.length > 1) {
                // A non-numeric argument makes parseInt throw NumberFormatException, which leaves
                // onCommand before anything is changed.
                int mode = Integer.parseInt(args[1]);
                configuration.jumpMode = mode;
                sender.sendMessage("Jump mode set to " + mode);
                sender.sendMessage("This command doesn't check if it's valid, an invalid value turns off jumping.");

                // The height is filled in only while it is still the -1 marker. For example, with
                // jumpMode 0 in the config, "/giants jm 1" sets the height to 0.42, while a height
                // already set through jh is kept.
                if (configuration.jumpHeight == -1) {
                    configuration.jumpHeight = configuration.defaultJumpHeight();
                    sender.sendMessage("Jump height set to " + configuration.jumpHeight + ". Modify it with /giants jh");
                }
            } else {
                sender.sendMessage("Jump mode: " + configuration.jumpMode);
            }
        } else if (action.equals("jh")) {
            if (args.length > 1) {
                double height = Double.parseDouble(args[1]);
                configuration.jumpHeight = height;
                sender.sendMessage("Jump height set to " + height);
            } else {
                sender.sendMessage("Jump height: " + configuration.jumpHeight);
            }
        } else if (action.equals("jc")) {
            if (args.length > 1) {
                int condition = Integer.parseInt(args[1]);
                configuration.jumpCondition = condition;
                sender.sendMessage("Jump condition set to " + condition);
            } else {
                sender.sendMessage("Jump condition: " + configuration.jumpCondition);
            }
        } else if (action.equals("jd")) {
            if (args.length > 1) {
                // The value is in milliseconds, since processJump compares it against
                // System.currentTimeMillis differences.
                int delay = Integer.parseInt(args[1]);
                configuration.jumpDelay = delay;
                sender.sendMessage("Jump delay set to " + delay);
            } else {
                sender.sendMessage("Jump delay: " + configuration.jumpDelay);
            }
        } else if (action.equals("update")) {
            if (updateCommand != null) {
                // The full args array is passed on, so args[0] is still "update".
                updateCommand.onCommand(sender, command, label, args);
            } else {
                sender.sendMessage("Updater is disabled");
            }
        }

        return true;
    }
}
