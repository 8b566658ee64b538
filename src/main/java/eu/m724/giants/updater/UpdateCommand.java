/*
 * Handles the update subcommand. With one argument it reports whether a newer version exists,
 * falling back to the current version's details when none does. With more arguments it treats the
 * second as an action, download or install, gated by a per-action permission. The install action
 * depends on a download started earlier through the same Updater. Results arrive asynchronously,
 * so messages are sent from future callbacks after the method has already returned.
 */
package eu.m724.giants.updater;

import eu.m724.jarupdater.Updater;
import eu.m724.jarupdater.object.Version;

import java.nio.file.NoSuchFileException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CompletableFuture;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class UpdateCommand {
    private final Updater updater;

    public UpdateCommand(Updater updater) {
        this.updater = updater;
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage("Please wait...");
        sender.sendMessage("Channel: "+updater.getEnvironment().getChannel());

        // Started before the argument check, so this lookup runs even when an action such as
        // download or install is requested.
        CompletableFuture<Version> latestFuture = updater.getLatestVersion();

        if (args.length == 1) {
            latestFuture.thenAccept(metadata -> {
                // A null result means both versions were read and the latest id is not greater
                // than the current one; a failed read goes to exceptionally instead.
                if (metadata != null) {
                    sender.sendMessage("An update is available!");
                    sender.sendMessage("Giants " + metadata.getLabel() + " released " + formatDate(metadata.getTimestamp()));
                    sender.sendMessage("To download: /giants update download");
                } else {
                    sender.sendMessage("No new updates");
                    updater.getCurrentVersion().thenAccept(currentMetadata -> {
                        sender.sendMessage("You're on Giants " + currentMetadata.getLabel() + " released " + formatDate(currentMetadata.getTimestamp()));
                    }).exceptionally(e -> {
                        sender.sendMessage("Error retrieving information about current version, see console for details. " + e.getMessage());
                        e.printStackTrace();
                        return null;
                    });
                }
            }).exceptionally(e -> {
                sender.sendMessage("Error checking for update. See console for details.");
                e.printStackTrace();
                return null;
            });
        } else {
            String action = args[1];

            // The permission node is built from the raw action text, so an unknown action without
            // a matching permission gets this message rather than a false return.
            if (!sender.hasPermission("giants.update." + action)) {
                sender.sendMessage("You don't have permission to use this command, or it doesn't exist.");
                return true;
            }

            if (action.equals("download")) {
                sender.sendMessage("Started download");

                updater.downloadLatestVersion().thenAccept(file -> {
                    sender.sendMessage("Download finished, install with /giants update install");
                }).exceptionally(e -> {
                    sender.sendMessage("Download failed. See console for details.");
                    e.printStackTrace();
                    return null;
                });
            } else if (action.equals("install")) {
                // installLatestVersion throws NoSuchFileException synchronously when no download
                // has been started on this Updater, which is why the try surrounds the call rather
                // than the future.
                try {
                    updater.installLatestVersion().thenAccept(v -> {
                        sender.sendMessage("Installation completed, restart server to apply.");
                    }).exceptionally(e -> {
                        sender.sendMessage("Install failed, see console for details. " + e.getMessage());
                        e.printStackTrace();
                        return null;
                    });
                } catch (NoSuchFileException e) {
                    sender.sendMessage("First, download the update: /giants update download");
                }
            } else {
                // Reached only for an unrecognised action that the sender nevertheless has
                // permission for.
                return false;
            }
        }

        return true;
    }

    /**
     * Treats the timestamp as seconds since the epoch and drops the time of day by integer
     * division. For example, 172800 becomes epoch day 2 and is then printed as day.month.year.
     */
    private String formatDate(long timestamp) {
        return LocalDate
                .ofEpochDay(timestamp / 86400)
                .format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }
}
