/*
 * Exercises the backpack item from the player's side against real storage. Each test gives a
 * backpack by command, right-clicks it through the ServerTestBase helpers, and checks titles,
 * slots, chat and the rows of the SQLite backpacks table. Clicks use raw view slots, so below a
 * 27-slot tier 1 page hotbar slot n is 27 + 27 + n, and below a 54-slot tier 3 page it is 54 + 27
 * + n. Steps that right-click again first call pause to wait out the plug-in's interaction
 * cooldown.
 */
package pl.draderix.backpackplus;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.draderix.api.gui.Page;
import pl.draderix.backpackplus.backpackcontent.BackpackGUI;
import standin.StandInPlayer;

/** Using a backpack, its pages, no backpack inside a backpack, lock, cooldown, use permission. */
class BackpackUseTest extends ServerTestBase {

    /**
     * The open top inventory, which is the backpack page whenever one is open.
     */
    private Inventory top(StandInPlayer player) {
        return player.getOpenInventory().getTopInventory();
    }

    @Test
    void backpackSavesItemsAndKeepsThemAcrossRestart() throws Exception {
        start();
        StandInPlayer alex = join("Alex", true);
        alex.performCommand("backpack give 1");
        // The diamonds go to hotbar slot 1, because slot 0 already holds the backpack given just
        // before.
        alex.pickup(new ItemStack(Material.DIAMOND, 5));
        open(alex);
        assertTrue(anyMessageContains(alex, "Backpack loaded"));
        assertEquals("Small Backpack", title(alex));
        String before;
        // Once the backpack exists there is exactly one row, owned by Alex; its content is kept so
        // it can be compared after the change.
        try (Connection c = sqlite()) {
            assertEquals(List.of(alex.getUniqueId().toString()), column(c, "backpackOwnerUUID"));
            before = column(c, "content").get(0);
        }
        // 27 + 27 + 1 is hotbar slot 1 under a 27-slot page; shift-click moves the diamonds into
        // the backpack's first free slot, which is 0.
        alex.click(27 + 27 + 1, ClickType.SHIFT_LEFT);
        alex.closeInventory();
        // Three ticks let the close be written before the content column is read again.
        tick(3);
        try (Connection c = sqlite()) {
            assertNotEquals(before, column(c, "content").get(0));
        }
        // After closing, the item's lore sums up the contents, one line per stack such as "5x
        // Diamond".
        assertEquals(List.of("5x Diamond"), hand(alex).getItemMeta().getLore().stream().map(ChatColor::stripColor).toList());
        // restartAndReopen carries the item across a new server, so slot 0 can only be filled from
        // storage.
        alex = restartAndReopen(alex);
        assertEquals(new ItemStack(Material.DIAMOND, 5), top(alex).getItem(0));
    }

    @Test
    void pageButtonsMoveBetweenPages() throws Exception {
        start();
        StandInPlayer alex = join("Alex", true);
        alex.performCommand("backpack give 3");
        open(alex);
        // Tier 3 has two pages, and the title shows the current page out of the total.
        assertEquals("Large Backpack (1/2)", title(alex));
        // Slot 53, the last slot of a 54-slot page, moves forward; slot 45, the first of the
        // bottom row, moves back.
        alex.click(53, ClickType.LEFT);
        tick(2);
        assertEquals("Large Backpack (2/2)", title(alex));
        alex.click(45, ClickType.LEFT);
        tick(2);
        assertEquals("Large Backpack (1/2)", title(alex));
        // The only loaded backpack is taken from the manager to check the GUI directly: page 0 has
        // a next page and page 1 has none.
        BackpackGUI gui = BackpacksManager.getInstance().getBackpacks().values().iterator().next().getBackpackGUI();
        assertTrue(gui.hasPageNext(0));
        assertFalse(gui.hasPageNext(1));
        Page page = gui.getPage(1);
        // Retitling a page must keep its items, so slot 45 of page 1 still holds its back button.
        page.setTitle("Renamed");
        assertNotNull(page.getItem(45));
    }

    @Test
    void missingRowOrRemovedPageDoesNotLeaveBackpackLoading() throws Exception {
        start();
        StandInPlayer alex = join("Alex", true);
        alex.performCommand("backpack give 1");
        use(alex);
        try (Connection c = sqlite()) {
            // Deleting every row while the backpack item still exists means the following uses
            // find no stored data.
            c.createStatement().executeUpdate("DELETE FROM backpacks");
        }
        // Two more uses after the cooldown must end in "could not be loaded" and never show
        // "Loading the backpack".
        pause();
        use(alex);
        pause();
        use(alex);
        assertTrue(anyMessageContains(alex, "could not be loaded"));
        assertFalse(anyMessageContains(alex, "Loading the backpack"));

        // Emptying the hand lets the tier 3 backpack take hotbar slot 0.
        alex.getInventory().setItemInMainHand(null);
        alex.performCommand("backpack give 3");
        open(alex);
        // Goes to page 2 and shift-clicks 5 diamonds from hotbar slot 1 (raw 54 + 27 + 1), so the
        // second page holds items when it is saved.
        alex.click(53, ClickType.LEFT);
        alex.getInventory().setItem(1, new ItemStack(Material.DIAMOND, 5));
        alex.click(54 + 27 + 1, ClickType.SHIFT_LEFT);
        alex.closeInventory();
        tick(5);
        // Shrinking tier 3 to 27 slots on disk leaves no room for the stored second page; after
        // the restart the backpack must still open, now as a single page.
        setConfigOnDisk("backpack-tiers.3.size", 27);
        alex = restartAndReopen(alex);
        assertEquals("Large Backpack (1/1)", title(alex));
    }

    @Test
    void backpackCannotGoIntoABackpack() throws Exception {
        start();
        StandInPlayer alex = join("Alex", true);
        alex.performCommand("backpack give 1");
        open(alex);
        // Each of three ways to move the open backpack into its own page is cancelled: shift-click
        // from hotbar slot 0 (raw 27 + 27), number key 0 onto slot 0, and a creative click.
        assertTrue(alex.click(27 + 27, ClickType.SHIFT_LEFT).isCancelled());
        assertTrue(alex.click(0, ClickType.NUMBER_KEY, 0).isCancelled());
        assertTrue(alex.click(0, ClickType.CREATIVE).isCancelled());
        assertNull(top(alex).getItem(0));
        assertEquals("Small Backpack", ChatColor.stripColor(hand(alex).getItemMeta().getDisplayName()));
    }

    @Test
    void cooldownUsePermissionAndLock() throws Exception {
        start();
        StandInPlayer alex = join("Alex", true);
        StandInPlayer bob = join("Bob", false);
        alex.performCommand("backpack give 1");
        // Two uses back to back give no load message, while open, which pauses before each click,
        // does get the backpack open.
        use(alex);
        use(alex);
        assertFalse(anyMessageContains(alex, "Loading the backpack") || anyMessageContains(alex, "Backpack loaded"));
        open(alex);
        assertEquals("Small Backpack", title(alex));

        // The console gives Bob a tier 3 backpack; without the large use permission his use is
        // refused and no second row is written.
        server.dispatchCommand(server.getConsoleSender(), "backpack give 3 Bob");
        use(bob);
        assertTrue(anyMessageContains(bob, "do not have permission to use this backpack"));
        try (Connection c = sqlite()) {
            assertEquals(1, column(c, "backpackUUID").size());
        }
        // With backpackplus.use.large the same use registers the backpack and adds its row.
        bob.grant("backpackplus.use.large");
        use(bob);
        try (Connection c = sqlite()) {
            assertEquals(2, column(c, "backpackUUID").size());
        }

        // A clone of Alex's open backpack carries the same item data, so Bob is turned away and
        // Alex's view stays open.
        bob.getInventory().setItemInMainHand(hand(alex).clone());
        pause();
        use(bob);
        assertTrue(anyMessageContains(bob, "being used by another player"));
        assertEquals("Small Backpack", title(alex));
    }
}
