// Stand-in for the Bukkit server (a host that is not rebuilt): the console program. Run in a folder that holds plugins/*.jar, it
// loads them and reads lines from standard input until "stop" or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Console implements CommandSender {
    private final Server server;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        server.loadPlugins();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                console.execute(line);
            } catch (RuntimeException e) {
                System.out.println("Bad line '" + line + "': " + e);
            }
        }
    }

    /** Runs one console line; see README.md for the lines. */
    public void execute(String line) throws InterruptedException {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "" -> { }
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "as" -> server.dispatch(server.getPlayer(w[1]), line.trim().split("\\s+", 3)[2].replaceFirst("^/", ""));
            case "hold" -> server.getPlayer(w[1]).getInventory()
                    .setItemInMainHand(new ItemStack(Material.valueOf(w[2]), Integer.parseInt(w[3])));
            case "tp" -> server.getPlayer(w[1]).teleport(location(w, 2, "world"));
            case "summon" -> {
                Location location = location(w, 2, w.length > 5 ? w[5] : "world");
                location.getWorld().spawnEntity(location, EntityType.valueOf(w[1].toUpperCase()));
            }
            case "kill" -> server.getLoadedWorlds().stream().flatMap(world -> world.getEntities().stream())
                    .filter(e -> e.getEntityId() == Integer.parseInt(w[1])).findFirst()
                    .ifPresent(e -> ((LivingEntity) e).setHealth(0));
            case "tick" -> {
                // Each tick takes the 50 ms of a server tick, so replies from other threads can arrive.
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    server.tick();
                    Thread.sleep(50);
                }
            }
            case "unload" -> server.getWorld(w.length > 3 ? w[3] : "world").unloadChunk(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "load" -> server.getWorld(w.length > 3 ? w[3] : "world").loadChunk(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "list" -> list();
            default -> server.dispatch(this, line);
        }
    }

    private Location location(String[] w, int from, String world) {
        return new Location(server.getWorld(world),
                Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
    }

    private void list() {
        for (World world : server.getLoadedWorlds()) {
            for (Entity e : world.getEntities()) {
                Location l = e.getLocation();
                String where = "%s %.2f %.2f %.2f yaw %.1f pitch %.1f".formatted(world.getName(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
                if (e instanceof Player player) {
                    System.out.printf("player %s %s health %.1f%n", player.getName(), where, player.getHealth());
                    continue;
                }
                String riding = e.getVehicle() != null ? "vehicle " + e.getVehicle().getEntityId()
                        : "passengers " + e.getPassengers().stream().map(p -> "" + p.getEntityId()).collect(Collectors.joining(",", "[", "]"));
                LivingEntity living = (LivingEntity) e;
                String effects = living.getActivePotionEffects().stream()
                        .map(p -> p.type() + ":" + p.amplifier()).collect(Collectors.joining(",", "[", "]"));
                System.out.printf("entity %d %s %s health %.1f %s effects %s invulnerable %s%s%n", e.getEntityId(), e.getType(),
                        where, living.getHealth(), riding, effects, e.isInvulnerable(), e.isValid() ? "" : " (unloaded)");
            }
            for (ItemStack item : world.getDroppedItems()) {
                System.out.println("item " + item.getType() + " " + item.getAmount() + " in " + world.getName());
            }
        }
    }

    public List<String> getMessages() { return messages; }

    /**
     * Besides printing, the stub keeps every message in a list that tests read, which Bukkit's
     * console sender does not do.
     */
    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
