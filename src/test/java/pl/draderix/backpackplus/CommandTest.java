/*
 * Checks command output by permission and how the give subcommand handles its arguments. The help
 * test runs under both the backpack and backpackplus labels and from the console, whose output
 * goes to the server log.
 */
package pl.draderix.backpackplus;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** /backpack help by permission and /backpack give. */
class CommandTest extends ServerTestBase {

    @Test
    void helpShowsAdminLinesOnlyToAdmins() throws Exception {
        start();
        StandInPlayer admin = join("Admin", true);
        StandInPlayer bob = join("Bob", false);
        // Bob has only the command permission, so his help must list player lines such as crafting
        // but no admin lines.
        bob.grant("backpackplus.command.use");
        admin.performCommand("backpack");
        bob.performCommand("backpackplus");
        server.dispatchCommand(server.getConsoleSender(), "backpack");
        assertTrue(anyMessageContains(admin, "/backpack players") && anyMessageContains(admin, "/backpack give"));
        assertTrue(anyMessageContains(bob, "/backpack crafting"));
        assertFalse(anyMessageContains(bob, "/backpack players") || anyMessageContains(bob, "/backpack give"));
        assertTrue(logContains("/backpack players") && logContains("/backpack give"));
    }

    @Test
    void giveToSelfAndOthersAndAnswersErrors() throws Exception {
        start();
        StandInPlayer admin = join("Admin", true);
        StandInPlayer bob = join("Bob", false);
        // "1" gives the admin tier 1 and "2 Bob" gives Bob tier 2; "7" is an unknown tier, "x" is
        // not a number, and "1 Nobody" names no online player.
        for (String args : new String[] {"1", "2 Bob", "7", "x", "1 Nobody"}) {
            admin.performCommand("backpack give " + args);
        }
        assertEquals("Small Backpack", ChatColor.stripColor(hand(admin).getItemMeta().getDisplayName()));
        // Slot 1 stays empty because none of the failing arguments gave the admin a second item.
        assertNull(admin.getInventory().getItem(1));
        assertEquals("Medium Backpack", ChatColor.stripColor(bob.getInventory().getItem(0).getItemMeta().getDisplayName()));
        assertTrue(anyMessageContains(admin, "7 not found"));
        assertTrue(anyMessageContains(admin, "Invalid Backpack Tier: x"));
        assertTrue(anyMessageContains(admin, "Nobody is offline"));
    }
}
