/*
 * Fetches a file and checks it against a SHA-256 hex digest, then moves it into place.
 */
package eu.m724.jarupdater.download;

import java.io.File;
import java.util.concurrent.CompletableFuture;

public interface Downloader {
    CompletableFuture<File> downloadAndVerify(String url, String sha256hex);
    CompletableFuture<Void> install(File source, File destination);
}
