/*
 * Checks that the configured resource pack URL is sent on join and again by command, and that a
 * malformed hash stops the send, tells the player it failed and logs a warning.
 */
package pl.draderix.backpackplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The resource pack is sent on join and by /backpack resourcepack; a bad hash is reported. */
class ResourcePackTest extends ServerTestBase {

    @Test
    void packSentOnJoinAndCommand() throws Exception {
        start();
        StandInPlayer alex = join("Alex", true);
        assertEquals(configOnDisk().getString("resource-pack-url"), alex.getResourcePackUrl());
        alex.performCommand("backpack resourcepack");
        assertTrue(anyMessageContains(alex, "Resource pack has been loaded"));
    }

    @Test
    void badHashReported() throws Exception {
        start();
        setConfigOnDisk("resource-pack-hash", "nothex");
        restart();
        StandInPlayer alex = join("Alex", true);
        assertNull(alex.getResourcePackUrl());
        // Only log lines written after this count are searched, so the warning must come from the
        // command.
        int logged = server.getLog().size();
        alex.performCommand("backpack resourcepack");
        assertTrue(anyMessageContains(alex, "Failed to load resource pack"));
        assertTrue(server.getLog().subList(logged, server.getLog().size()).stream().anyMatch(l -> l.contains("WARN")));
    }
}
