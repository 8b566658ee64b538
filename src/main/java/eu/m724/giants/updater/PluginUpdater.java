/*
 * Wires a jar updater for a Bukkit plugin. `build` assembles the parts: an environment taken from
 * the plugin, a metadata source and a downloader. `initNotifier` starts periodic update checks
 * that notify players.
 */
package eu.m724.giants.updater;

import eu.m724.jarupdater.Updater;
import eu.m724.jarupdater.download.Downloader;
import eu.m724.jarupdater.download.SimpleDownloader;
import eu.m724.jarupdater.environment.Environment;
import eu.m724.jarupdater.live.GiteaMetadataDAO;
import eu.m724.jarupdater.live.MetadataDAO;
import eu.m724.jarupdater.live.MetadataFacade;

import org.bukkit.plugin.Plugin;

public class PluginUpdater extends Updater {
    private final Plugin plugin;

    private PluginUpdater(Environment environment, MetadataFacade metadataProvider, Downloader downloader, Plugin plugin) {
        super(environment, metadataProvider, downloader);
        this.plugin = plugin;
    }

    public static PluginUpdater build(Plugin plugin, String channel){
        Environment environment = new PluginEnvironment(plugin,channel);
        // The metadata base URL can be overridden with the giants.updater.url system property, and
        // metadata is read from the master branch.
        MetadataDAO metadataDAO = new GiteaMetadataDAO(System.getProperty("giants.updater.url", "https://git.example/updates/giants-metadata"),"master");
        MetadataFacade metadataFacade = new MetadataFacade(environment, metadataDAO);
        Downloader downloader = new SimpleDownloader("giants");
        return new PluginUpdater(environment,metadataFacade,downloader,plugin);
    }

    public void initNotifier(){
        // The consumer does nothing, so a found update only triggers the notifier's own log and
        // player messages.
        UpdateNotifier updateNotifier = new UpdateNotifier(plugin,this,version -> {});
        updateNotifier.register();
    }
}
