/*
 * Serves version metadata for the running channel, reading the channel and running version from
 * the Environment and delegating fetches to the DAO. Futures rather than results are memoized per
 * version label, so repeat lookups share one request. A failed future stays cached as well.
 */
package eu.m724.jarupdater.live;

import eu.m724.jarupdater.environment.Environment;
import eu.m724.jarupdater.object.Version;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Gets version metadata from DAO and Environment
 */
public class MetadataFacade {

    private Environment environment;
    private MetadataDAO metadataDao;
    private HashMap<String, CompletableFuture<Version>> cache = new HashMap<>();
    private CompletableFuture<List<String>> channels = null;

    public MetadataFacade(Environment environment, MetadataDAO metadataDao) {
        this.environment = environment;
        this.metadataDao = metadataDao;
    }

    public CompletableFuture<List<String>> getChannels() {
        // The channel list is fetched only once, and later calls return the same future, even a
        // failed one.
        if (channels == null) {
            channels  = metadataDao.getChannels();
        }
        return channels;
    }

    public CompletableFuture<Version> getLatestVersionMetadata() {
        // "latest" skips the cache read but still stores its new future, so a later plain lookup
        // of "latest" gets the most recent fetch.
        return getVersionMetadata("latest", true);
    }

    public CompletableFuture<Version> getCurrentVersionMetadata() {
        return getVersionMetadata(environment.getRunningVersion());
    }

    public CompletableFuture<Version> getVersionMetadata(String version, boolean ignoreCache) {
        if (!ignoreCache && cache.containsKey(version)) {
            return cache.get(version);
        }
        
        var future = metadataDao.getMetadata(environment.getChannel(), version);
        // Replaces any earlier entry for this label, including one fetched with ignoreCache.
        cache.put(version, future);

        return future;
    }

    public CompletableFuture<Version> getVersionMetadata(String version) {
        return getVersionMetadata(version, false);
    }

}
