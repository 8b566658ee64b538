// Stand-in for the Bukkit server (a host that is not rebuilt): loads plug-ins, keeps worlds and players, runs commands, events and scheduled tasks.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private static final Logger LOGGER = Logger.getLogger("Server");

    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private long currentTick;

    /** @param folder the server's folder, which holds plugins/ */
    public Server(File folder) {
        pluginsFolder = new File(folder, "plugins");
    }

    public File getPluginsFolder() { return pluginsFolder; }
    public PluginManager getPluginManager() { return pluginManager; }

    public World getWorld(String name) {
        return worlds.computeIfAbsent(name, n -> new World(this, n));
    }

    public Collection<World> getLoadedWorlds() { return List.copyOf(worlds.values()); }
    public Collection<Player> getOnlinePlayers() {
        return worlds.values().stream().flatMap(world -> world.getPlayers().stream()).toList();
    }

    public Player getPlayer(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /** A player joins world "world" at 0 0 0; fires PlayerJoinEvent. */
    public Player join(String name, boolean op) {
        Player player = new Player(name, op, new Location(getWorld("world"), 0, 0, 0));
        player.getWorld().addEntity(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Loads and enables each plugins/*.jar. */
    public void loadPlugins() throws Exception {
        File[] jars = pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        Arrays.sort(jars);
        for (File jar : jars) loadPlugin(jar.toURI().toURL());
    }

    /** Loads the plug-in in a jar or folder, registers its commands and enables it. */
    public JavaPlugin loadPlugin(URL source) throws ReflectiveOperationException, IOException {
        JavaPlugin plugin = JavaPlugin.load(this, source);
        plugin.getDescription().getCommands().forEach((name, properties) ->
                commands.put(name, new Command(String.valueOf(properties.get("usage")))));
        LOGGER.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        plugin.onEnable();
        return plugin;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    /** Runs a command line, typed without the leading slash, for the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String label = words[0];
        Command command = commands.get(label);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + label);
            return;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
                sender.sendMessage(command.getUsage().replace("<command>", label));
            }
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            LOGGER.log(Level.SEVERE, "Command '" + line + "' failed", e);
        }
    }

    /** Runs the task on server ticks after its delay, then every period ticks (every tick for 0 or less). */
    public void runTaskTimer(Runnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, currentTick + delay, Math.max(1, period)));
    }

    /** Runs the task on a daemon thread of its own; one tick is 50 ms. */
    public void runTaskTimerAsynchronously(Runnable runnable, long delay, long period) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(delay * 50);
                while (true) {
                    runnable.run();
                    Thread.sleep(Math.max(1, period) * 50);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "Async task");
        thread.setDaemon(true);
        thread.start();
    }

    /** One server tick: entities move, then the tasks that are due run. */
    public void tick() {
        currentTick++;
        worlds.values().forEach(World::tick);
        for (Task task : tasks) {
            if (currentTick < task.next) continue;
            task.next = currentTick + task.period;
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                LOGGER.log(Level.SEVERE, "Task failed", e);
            }
        }
    }

    private static class Task {
        final Runnable runnable;
        final long period;
        long next;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }
}
