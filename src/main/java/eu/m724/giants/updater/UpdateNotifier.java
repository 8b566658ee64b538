/*
 * Checks for updates on a repeating asynchronous Bukkit task and remembers the newer version it
 * finds. When one exists, it logs a notice, messages online players holding the notify permission
 * and passes the version to a consumer. As a join listener, it also tells permitted players about
 * the remembered update when they join.
 */
package eu.m724.giants.updater;

import eu.m724.jarupdater.Updater;
import eu.m724.jarupdater.object.Version;

import java.io.IOException;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class UpdateNotifier extends BukkitRunnable implements Listener {
    private final Updater updater;
    private final Consumer<Version> updateConsumer;
    private final Plugin plugin;
    /**
     * Volatile because the async timer thread writes it while join events read it on the server
     * thread.
     */
    private volatile Version latestVersion;

    public UpdateNotifier(Plugin plugin, Updater updater, Consumer<Version> updateConsumer) {
        this.plugin = plugin;
        this.updater = updater;
        this.updateConsumer = updateConsumer;
    }

    public void register() {
        // Runs immediately, then every 432000 ticks, which is six hours at 20 ticks per second.
        this.runTaskTimerAsynchronously(plugin, 0, 432000L);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void run() {
        try {
            // Blocking is acceptable here because this runs on an async scheduler thread.
            latestVersion = updater.getLatestVersion().join();
        } catch (CompletionException e) {
            Throwable ex = e.getCause();

            if (ex instanceof IOException) {
                plugin.getLogger().info("error trying to contact update server: " + ex.getMessage());
            } else {
                e.printStackTrace();
            }
        }

        // After a failed check the field keeps its previous value, so an update found earlier is
        // announced again.
        if (latestVersion == null) return;

        plugin.getLogger().info("Giants are outdated. /giants update");

        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (player.hasPermission("giants.update.notify")) {
                player.sendMessage("Giants are outdated. /giants update");
            }
        }

        updateConsumer.accept(latestVersion);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();

        if (latestVersion != null && player.hasPermission("giants.update.notify")) {
            player.sendMessage("Giants are outdated. /giants update");
        }
    }
}
