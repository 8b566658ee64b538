package eu.m724.giants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandTest extends ServerTestBase {
    @Test
    void enablesWithTheBundledConfigAndRepliesWithTheVersion() throws Exception {
        // A null config writes no config.yml first, so the file the plug-in writes must match its
        // bundled resource byte for byte.
        start(null);

        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()),
                Files.readString(folder.resolve("plugins/Giants/config.yml")));
        run("giants");
        assertEquals(List.of("Giants " + plugin.getDescription().getVersion()), console.getMessages());
    }

    @Test
    void jumpSettingsAreSetAndShown() throws Exception {
        start("updater: false\n");

        run("giants jm 1", "giants jm", "giants jh");
        assertTrue(console.getMessages().contains("Jump mode set to 1"));
        assertTrue(console.getMessages().contains("Jump height set to 0.42. Modify it with /giants jh"));
        // The three replies to "giants jm 1" take indexes 0 to 2, so indexes 3 and 4 hold the
        // answers to the two queries.
        assertEquals(List.of("Jump mode: 1", "Jump height: 0.42"), console.getMessages().subList(3, 5));

        // Emptying the shared list lets the next check compare the whole ordered reply list.
        console.getMessages().clear();
        run("giants jh 2.5", "giants jm 2", "giants jh", "giants jc 2", "giants jc", "giants jd 300", "giants jd", "giants update");
        // Only "jm 2" adds the line warning that the value is not checked, so it sits right after
        // "Jump mode set to 2".
        assertEquals(List.of("Jump height set to 2.5", "Jump mode set to 2",
                "This command doesn't check if it's valid, an invalid value turns off jumping.", "Jump height: 2.5",
                "Jump condition set to 2", "Jump condition: 2", "Jump delay set to 300", "Jump delay: 300",
                "Updater is disabled"), console.getMessages());
    }

    @Test
    void actionsNeedPermissionAndSpawnNeedsAPlayer() throws Exception {
        start("updater: false\nai: true\n");

        run("join bob", "as bob giants jm 2", "as bob giants spawn", "giants jm", "giants spawn");
        assertEquals(List.of("You don't have permission to use this command, or it doesn't exist.",
                "You don't have permission to use this command, or it doesn't exist."), server.getPlayer("bob").getMessages());
        // The console reading mode 0 proves bob's "jm 2" was never applied, and the empty entity
        // list proves the console's spawn made nothing.
        assertEquals(List.of("Jump mode: 0", "Only players can use this command."), console.getMessages());
        assertTrue(entities().isEmpty());
    }
}
