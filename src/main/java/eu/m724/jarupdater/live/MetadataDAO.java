/*
 * Asynchronous source of update metadata: channel names, and one version's metadata within a
 * channel.
 */
package eu.m724.jarupdater.live;

import eu.m724.jarupdater.object.Version;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface MetadataDAO {

    CompletableFuture<List<String>> getChannels();

    CompletableFuture<Version> getMetadata(String channel, String versionLabel);

}
