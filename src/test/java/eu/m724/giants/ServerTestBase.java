package eu.m724.giants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Console;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder and loads the plug-in from the test classpath
 * through the same code that loads plugins/Giants.jar; console lines drive it as at the start.
 */
abstract class ServerTestBase {
    @TempDir
    Path folder;
    Server server;
    JavaPlugin plugin;
    Console console;

    /** Starts with the given config.yml, or with the bundled one when it is null. */
    void start(String config) throws Exception {
        if (config != null) {
            Path file = folder.resolve("plugins/Giants/config.yml");
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        server = new Server(folder.toFile());
        plugin = server.loadPlugin(GiantsPlugin.class.getProtectionDomain().getCodeSource().getLocation());
        console = new Console(server);
    }

    void run(String... lines) throws InterruptedException {
        for (String line : lines) console.execute(line);
    }

    World world() {
        return server.getWorld("world");
    }

    List<Entity> entities() {
        return world().getEntities().stream().filter(e -> !(e instanceof Player)).toList();
    }

    /** Collects what is logged to the named logger from now on. */
    static List<String> capture(String logger) {
        List<String> messages = new CopyOnWriteArrayList<>();
        Logger.getLogger(logger).addHandler(new Handler() {
            @Override public void publish(LogRecord record) { messages.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        return messages;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    }
}
