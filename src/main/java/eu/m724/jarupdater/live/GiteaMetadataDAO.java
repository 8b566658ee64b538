/*
 * Fetches the channel list and per-version metadata as raw files from one branch of a Gitea
 * repository over HTTP. Each call builds a URL with getFileUrl, sends an async GET through
 * makeRequest, then checks the status. A 200 body becomes either a list of lines or a Gson-parsed
 * Version. Any other status fails the returned future with an IOException.
 */
package eu.m724.jarupdater.live;

import com.google.gson.Gson;

import eu.m724.jarupdater.object.Version;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class GiteaMetadataDAO implements MetadataDAO {

    private String url;
    private String branch;

    public GiteaMetadataDAO(String url, String branch) {
        this.url = url;
        this.branch = branch;
    }

    @Override
    public CompletableFuture<List<String>> getChannels() {
        var url = getFileUrl("channels.txt");
        return makeRequest(url)
                // Check if request succeeded, if not then throw exception.
                // Otherwise return a list of strings (channels).
                .thenApply(response -> {
                    if (response.statusCode() != 200) {
                        // Throwing a CompletionException inside thenApply makes the future fail
                        // with that exception as-is, so callers see the IOException as its cause
                        // without extra wrapping.
                        throw new CompletionException(new IOException("Server returned status code %d".formatted(response.statusCode())));
                    } else {
                        // lines() splits on any line terminator, and a trailing newline adds no
                        // empty last entry.
                        return response.body().lines().toList();
                    }
                });
    }

    @Override
    public CompletableFuture<Version> getMetadata(String channel, String versionLabel) {
        var url = getFileUrl(channel, versionLabel, "meta-v1.json");
        return makeRequest(url)
                // Check if request succeeded, if not then throw exception.
                // Otherwise read data and return a Version object.
                .thenApply(response -> {
                    if (response.statusCode() != 200) {
                        throw new CompletionException(new IOException("Server returned status code %d".formatted(response.statusCode())));
                    } else {
                        // Gson fills fileUrl from the JSON key "file" through its SerializedName
                        // annotation.
                        return new Gson().fromJson(response.body(), Version.class);
                    }
                });
    }

    private CompletableFuture<HttpResponse<String>> makeRequest(String url) {
        System.out.println("Request: " + url);

        var request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("User-Agent", "ju/1")
                .build();

        // A new client is built for every request. NORMAL redirects follow everything except HTTPS
        // to HTTP, and the system default proxy selector is used.
        return HttpClient
                .newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL)
                .proxy(ProxySelector.getDefault())
                .build()
                .sendAsync(request, HttpResponse.BodyHandlers.ofString());
    }

    private String getFileUrl(String... paths) {
        return this.url + "/raw/branch/" + this.branch + "/data/" + String.join("/", paths);
    }

}
