/*
 * Runs the jarupdater Updater and the plug-in's update command against a local HttpServer that
 * serves files from folder/www under raw/branch/master/data paths. Before each test, serve writes
 * channels.txt, metadata with id 1 for the running VERSION, and "latest" metadata with id 2
 * pointing at new.jar with its true SHA-256. Tests rewrite the latest file or delete files to
 * change what the updater finds. The last two tests reach the updater through the plug-in, pointed
 * at the local server by the giants.updater.url system property.
 */
package eu.m724.giants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import eu.m724.jarupdater.Updater;
import eu.m724.jarupdater.download.SimpleDownloader;
import eu.m724.jarupdater.environment.ConstantEnvironment;
import eu.m724.jarupdater.environment.Environment;
import eu.m724.jarupdater.live.GiteaMetadataDAO;
import eu.m724.jarupdater.live.MetadataFacade;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/** The updater against files served by an HTTP server on 127.0.0.1. */
class UpdaterTest extends ServerTestBase {
    static final String NEW_JAR = "the new jar";
    /**
     * Read from the test classpath's plugin.yml, so the metadata with id 1 sits in the folder of
     * the version that is running.
     */
    static final String VERSION = new PluginDescriptionFile(UpdaterTest.class.getResourceAsStream("/plugin.yml")).getVersion();

    HttpServer http;
    String url;

    void write(String path, String content) throws IOException {
        Path file = folder.resolve("www/raw/branch/master/data").resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /**
     * The id decides whether this release counts as newer, and the file URL points back at this
     * server's new.jar.
     */
    void latest(int id, String sha256) throws IOException {
        write("release/latest/meta-v1.json", "{\"id\": %d, \"timestamp\": 1796083200, \"label\": \"1.1.0\", \"file\": \"%s/new.jar\", \"sha256\": \"%s\"}"
                .formatted(id, url, sha256));
    }

    @BeforeEach
    void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build url.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            Path file = folder.resolve("www" + exchange.getRequestURI().getPath());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        Files.createDirectories(folder.resolve("www"));
        Files.writeString(folder.resolve("www/new.jar"), NEW_JAR);
        write("channels.txt", "release\nbeta\n");
        write("release/" + VERSION + "/meta-v1.json", "{\"id\": 1, \"timestamp\": 1785542400, \"label\": \"" + VERSION + "\"}");
        // Lowercase hex of the SHA-256 of NEW_JAR's bytes, so a download of new.jar passes its
        // check.
        latest(2, HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(NEW_JAR.getBytes())));
    }

    @AfterEach
    void stopServing() {
        http.stop(0);
    }

    /** Joined as PluginUpdater.build joins them, with the given jar as the running one. */
    Updater updater(Path jar) {
        // The version, the channel "release" and the running jar are fixed. jar is null in tests
        // that never install.
        Environment environment = new ConstantEnvironment(VERSION, "release", jar);
        return new Updater(environment, new MetadataFacade(environment, new GiteaMetadataDAO(url, "master")), new SimpleDownloader("giants"));
    }

    @Test
    void latestVersionIsFoundOnlyWhenItsIdIsGreater() throws Exception {
        Updater updater = updater(null);
        assertEquals("1.1.0", updater.getLatestVersion().join().getLabel());

        // An id of 1 equals the running release's id, so no newer version is found. The sha256
        // "00" is never checked because nothing is downloaded.
        latest(1, "00");
        assertNull(updater.getLatestVersion().join());
    }

    @Test
    void downloadChecksTheSha256AndInstallMovesItOverTheJar() throws Exception {
        Path jar = Files.writeString(folder.resolve("Giants.jar"), "old jar");
        Updater updater = updater(jar);
        // The call itself throws, with no join, because nothing has been downloaded yet.
        assertThrows(NoSuchFileException.class, updater::installLatestVersion);

        updater.downloadLatestVersion().join();
        updater.installLatestVersion().join();
        assertEquals(NEW_JAR, Files.readString(jar));

        // 32 zero bytes, 64 hex digits, never match the jar's digest, so join wraps a
        // SignatureException in a CompletionException.
        latest(2, "00".repeat(32));
        CompletionException e = assertThrows(CompletionException.class, () -> updater.downloadLatestVersion().join());
        assertInstanceOf(SignatureException.class, e.getCause());
    }

    @Test
    void channelsAreListedAndOtherAnswersThan200Fail() throws Exception {
        assertEquals(List.of("release", "beta"), updater(null).getChannels().join());

        // Without channels.txt the server answers 404, and the IOException carries that status in
        // its message.
        Files.delete(folder.resolve("www/raw/branch/master/data/channels.txt"));
        CompletionException e = assertThrows(CompletionException.class, () -> updater(null).getChannels().join());
        assertEquals("Server returned status code 404", e.getCause().getMessage());
        assertInstanceOf(IOException.class, e.getCause());
    }

    @Test
    void playersAreToldOfAnUpdateAndCanCheckForIt() throws Exception {
        List<String> logs = capture("Giants");
        // The property is set only around start, so the plug-in must take the URL while it
        // enables. setProperty returns the earlier value, which finally puts back.
        String previous = System.setProperty("giants.updater.url", url);
        try {
            start("updater: true\n");
        } finally {
            System.setProperty("giants.updater.url", previous);
        }
        // await polls up to 200 times, 50 ms apart, and never fails by itself, so the assertions
        // after it report a timeout.
        await(() -> logs.contains("Giants are outdated. /giants update"));

        run("join alice op", "join bob", "as alice giants update");
        Player alice = server.getPlayer("alice");
        // bob is not an op and gets no notice of the update.
        assertTrue(server.getPlayer("bob").getMessages().isEmpty());
        await(() -> alice.getMessages().size() == 6);
        // The first line is the notice alice gets on joining, and the other five answer her update
        // command.
        assertEquals(List.of("Giants are outdated. /giants update", "Please wait...", "Channel: release", "An update is available!",
                "Giants 1.1.0 released 01.12.2026", "To download: /giants update download"), alice.getMessages());
    }

    @Test
    void installReplacesPluginsGiantsJarInAFolderWithASpace() throws Exception {
        // The space in the folder name checks that the running jar's location is turned into a
        // file path correctly.
        Path root = folder.resolve("my server");
        // resolveSibling puts Giants.jar beside the plugins/Giants folder, as plugins/Giants.jar.
        Path jar = Files.createDirectories(root.resolve("plugins/Giants")).resolveSibling("Giants.jar");
        Files.writeString(root.resolve("plugins/Giants/config.yml"), "updater: true\n");
        Path classes = Path.of(GiantsPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Packs the compiled plug-in classes, from the directory they were loaded from, into a
        // real jar with paths relative to that directory.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                out.putNextEntry(new JarEntry(classes.relativize(file).toString()));
                Files.copy(file, out);
            }
        }
        // The host's classes alone, as in the server jar, so the plug-in's classes come from plugins/Giants.jar.
        URL[] host = Stream.of(Server.class, Yaml.class, Gson.class)
                .map(c -> c.getProtectionDomain().getCodeSource().getLocation()).toArray(URL[]::new);
        // With the platform loader as parent, the test classpath is not visible, so the plug-in's
        // classes can only come from plugins/Giants.jar. This Server is a different class from the
        // imported one, which is why it is reached through reflection.
        ClassLoader loader = new URLClassLoader(host, ClassLoader.getPlatformClassLoader());
        Class<?> server = loader.loadClass("org.bukkit.Server");
        Object instance = server.getConstructor(File.class).newInstance(root.toFile());
        String previous = System.setProperty("giants.updater.url", url);
        try {
            // loadPlugins finds and enables plugins/Giants.jar with the property still pointing at
            // the local server.
            server.getMethod("loadPlugins").invoke(instance);
        } finally {
            System.setProperty("giants.updater.url", previous);
        }
        Object console = loader.loadClass("org.bukkit.Console").getConstructor(server).newInstance(instance);
        Method execute = console.getClass().getMethod("execute", String.class);
        // getMessages returns the live list, so await sees replies as they arrive.
        List<?> messages = (List<?>) console.getClass().getMethod("getMessages").invoke(console);

        execute.invoke(console, "giants update download");
        await(() -> messages.contains("Download finished, install with /giants update install"));
        execute.invoke(console, "giants update install");
        // Waits for the install's replies to join the messages that came before it.
        await(() -> messages.size() > 6);
        assertTrue(messages.contains("Installation completed, restart server to apply."), messages::toString);
        // The served bytes have replaced the jar under plugins.
        assertEquals(NEW_JAR, Files.readString(jar));
    }
}
