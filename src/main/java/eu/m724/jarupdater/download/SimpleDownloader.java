/*
 * Downloads a file over HTTP into a temporary file and verifies its SHA-256 digest against an
 * expected hex string. A mismatch deletes the file and fails the future. Installing moves the
 * verified file onto the destination on the common fork-join pool. Checked exceptions are wrapped
 * in CompletionException, so callers see them as causes when joining or in exceptionally handlers.
 */
package eu.m724.jarupdater.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class SimpleDownloader implements Downloader {
    /**
     * Used as the prefix of the temporary file's name.
     */
    private String branding;

    public SimpleDownloader(String branding) {
        this.branding = branding;
    }

    @Override
    public CompletableFuture<File> downloadAndVerify(String url, String sha256hex){
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("User-Agent", "rwu/1")
                .build();

        // A new client is built on every call; it follows redirects except from HTTPS to HTTP and
        // uses the system default proxy selector.
        CompletableFuture<HttpResponse<InputStream>> responseFuture = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL)
                .proxy(ProxySelector.getDefault())
                .build()
                .sendAsync(request, HttpResponse.BodyHandlers.ofInputStream());

        return responseFuture.thenApply(response -> {
            try (InputStream bodyStream = response.body()) {
                File downloadedFile = Files.createTempFile(branding,null).toFile();

                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

                try (FileOutputStream fileStream = new FileOutputStream(downloadedFile)) {
                    // The whole body is held in memory, so the hash and the written file come from
                    // the same bytes.
                    byte[] bytes = bodyStream.readAllBytes();
                    messageDigest.update(bytes);
                    fileStream.write(bytes);
                }

                // The expected hex is parsed here, so malformed hex throws an unchecked exception
                // that this catch does not handle; it still fails the returned future.
                if (!Arrays.equals(messageDigest.digest(), HexFormat.of().parseHex(sha256hex))) {
                    downloadedFile.delete();
                    throw new SignatureException();
                }

                return downloadedFile;
            } catch (IOException | NoSuchAlgorithmException | SignatureException e) {
                throw new CompletionException(e);
            }
        });
    }

    @Override
    public CompletableFuture<Void> install(File source, File destination){
        return CompletableFuture.runAsync(() -> {
            try {
                // REPLACE_EXISTING lets the move overwrite the destination jar; without it an
                // existing file would make the move fail.
                Files.move(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        });
    }
}
