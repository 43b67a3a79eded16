/*
 * Drives the admin views through commands and clicks on the server that ServerTestBase starts,
 * restarting before each check so that backpacks are listed from storage and not from a fresh
 * session. The first test creates a backpack by using it and lists its owner with /backpack
 * players. It then opens that owner's list and shows that a cancelled GUIOpenEvent leaves nothing
 * opened. The second test opens one stored backpack and takes a copy of it, and the third covers
 * the three error replies of /backpack backpacks.
 */
package pl.draderix.backpackplus;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import me.draderix.api.gui.events.GUIOpenEvent;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The admin GUIs of players with backpacks and of one player's backpacks, and their errors. */
class AdminViewTest extends ServerTestBase {

    @Test
    void playersGuiListsOwnerAndOpensTheirBackpacks() throws Exception {
        start();
        StandInPlayer alex = join("Alex", true);
        alex.performCommand("backpack give 1");
        use(alex);
        // After the restart the listing below is built on a new server, so it reflects what was
        // saved.
        restart();
        join("Alex", false);
        StandInPlayer admin = join("Admin", true);
        admin.performCommand("backpack players");
        // Slot 0 holds the first entry; Alex is the only player owning a backpack, so his head is
        // expected there.
        ItemStack head = admin.getOpenInventory().getTopInventory().getItem(0);
        assertEquals(Material.PLAYER_HEAD, head.getType());
        assertTrue(head.getItemMeta().getLore().stream().anyMatch(l -> ChatColor.stripColor(l).contains("Owned Backpacks: 1")), head.toString());
        admin.click(0, ClickType.LEFT);
        tick(25);
        assertEquals("Player backpacks: Alex", title(admin));
        admin.closeInventory();
        // The listener is registered under the plug-in and cancels every GUIOpenEvent from here
        // on, so the second /backpack players must open nothing.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void cancel(GUIOpenEvent event) {
                event.setCancelled(true);
            }
        }, server.getPluginManager().getPlugin("BackpackPlus"));
        admin.performCommand("backpack players");
        // When no view opens, the top inventory's holder is the player himself, the same check
        // ServerTestBase.open uses to decide whether to click again.
        assertSame(admin, admin.getOpenInventory().getTopInventory().getHolder());
    }

    @Test
    void backpacksGuiInspectsAndCopies() throws Exception {
        start();
        StandInPlayer alex = join("Alex", true);
        // Puts 5 diamonds into slot 0 of a new tier 1 backpack; closing it and waiting 5 ticks
        // lets the contents be written before the restart.
        openNewBackpack(alex);
        alex.closeInventory();
        tick(5);
        restart();
        join("Alex", false);
        StandInPlayer admin = join("Admin", true);
        admin.performCommand("backpack backpacks Alex");
        tick(25);
        assertEquals("Player backpacks: Alex", title(admin));
        // The first left click on the entry loads the stored backpack and reports it; the second
        // click opens it with the diamonds in slot 0.
        admin.click(0, ClickType.LEFT);
        tick(5);
        assertTrue(anyMessageContains(admin, "Backpack loaded"));
        admin.click(0, ClickType.LEFT);
        assertDiamonds(admin);
        admin.closeInventory();
        admin.performCommand("backpack backpacks Alex");
        // Shift-right-click gives the admin a copy of the backpack item instead of opening it.
        admin.click(0, ClickType.SHIFT_RIGHT);
        assertTrue(anyMessageContains(admin, "Backpack of Alex added to your inventory"));
        // Waits out the 1.1 s interaction cooldown before the admin right-clicks with the copy,
        // which must open the same contents.
        pause();
        use(admin);
        assertDiamonds(admin);
        // A content string with tier, size and an empty pages list must build a DatabaseBackpack
        // without an exception.
        assertDoesNotThrow(() -> new DatabaseBackpack(UUID.randomUUID(), admin.getUniqueId(), "{\"tier\":1,\"size\":18,\"pages\":[]}"));
    }

    @Test
    void backpacksCommandErrors() throws Exception {
        start();
        StandInPlayer admin = join("Admin", true);
        // Three arguments reach three different replies: a malformed UUID, a name with no online
        // player, and a player with no stored backpacks.
        admin.performCommand("backpack backpacks not-a-uuid-but-long");
        assertTrue(anyMessageContains(admin, "Incorrect UUID"));
        admin.performCommand("backpack backpacks Nobody");
        assertTrue(anyMessageContains(admin, "Nobody is offline"));
        admin.performCommand("backpack backpacks Admin");
        assertTrue(anyMessageContains(admin, "has not created any backpacks"));
    }
}
