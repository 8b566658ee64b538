/*
 * Coordinates version checks, downloads and installs over a metadata source, a downloader and an
 * environment. Installing depends on state left by downloading: `downloadLatestVersion` stores its
 * future, and `installLatestVersion` chains the move onto it. Both steps must therefore go through
 * the same instance, in that order.
 */
package eu.m724.jarupdater;

import eu.m724.jarupdater.download.Downloader;
import eu.m724.jarupdater.environment.Environment;
import eu.m724.jarupdater.live.MetadataFacade;
import eu.m724.jarupdater.object.Version;

import java.io.File;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class Updater {
    private Environment environment;
    private MetadataFacade metadataProvider;
    private Downloader downloader;
    /**
     * Null until downloadLatestVersion is called; each call replaces it with the newest download
     * future.
     */
    private CompletableFuture<File> downloaded;

    public Updater(Environment environment, MetadataFacade metadataProvider, Downloader downloader) {
        this.environment = environment;
        this.metadataProvider = metadataProvider;
        this.downloader = downloader;
    }

    public Environment getEnvironment(){
        return environment;
    }

    public CompletableFuture<List<String>> getChannels(){
        return metadataProvider.getChannels();
    }

    public CompletableFuture<Version> getLatestVersion(){
        CompletableFuture<Version> currentVersionFuture = metadataProvider.getCurrentVersionMetadata();
        // Both metadata requests run concurrently, and allOf waits for both before comparing.
        CompletableFuture<Version> latestVersionFuture = metadataProvider.getLatestVersionMetadata();

        return CompletableFuture.allOf(currentVersionFuture, latestVersionFuture)
                .thenApply(v -> {
                    Version currentVersion = currentVersionFuture.join();
                    Version latestVersion = latestVersionFuture.join();

                    // A missing record on either side is reported as an IOException cause, which
                    // the notifier logs as a server-contact error.
                    if (currentVersion == null || latestVersion == null) throw new CompletionException(new IOException());

                    // Compares numeric ids, not labels. Current id 5 with latest id 7 yields the
                    // latest version, while equal ids or a lower latest id yield null.
                    return latestVersion.getId() > currentVersion.getId() ? latestVersion : null;
                });
    }

    public CompletableFuture<Version> getCurrentVersion(){
        return metadataProvider.getCurrentVersionMetadata();
    }

    public CompletableFuture<File> downloadLatestVersion(){
        CompletableFuture<Version> latestVersionFuture = metadataProvider.getLatestVersionMetadata();

        // the download needs the latest version's metadata, so it waits for it
        downloaded = latestVersionFuture.thenApply(latestVersion -> {
            // The join blocks whichever thread completes the metadata future until the file is
            // downloaded and verified.
            return downloader.downloadAndVerify(latestVersion.getFileUrl(), latestVersion.getSha256()).join();
        });

        return downloaded;
    }

    public CompletableFuture<Void> installLatestVersion() throws NoSuchFileException {
        if (downloaded == null) throw new NoSuchFileException("Download it first");

        // Replaces the file at the running jar's path with the downloaded file once the stored
        // download completes; a failed download fails this future too.
        return downloaded.thenCompose(file -> downloader.install(file,environment.getRunningJarFilePath().toFile()));
    }

}
