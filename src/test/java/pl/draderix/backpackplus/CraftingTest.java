/*
 * Covers the tier recipe editor opened from /backpack crafting, and crafting by other players. The
 * editor page is a 27-slot view whose grid cells are slots 3-5, 12-14 and 21-23, with confirm at
 * 16 and cancel at 10. Confirming writes the grid to config.yml under
 * backpack-tiers.<tier>.crafting, numbered from 1 starting at slot 3, and replaces the server
 * recipe. The grid helper builds the crafting grids that players try.
 */
package pl.draderix.backpackplus;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The recipe editor, the craft permission, and the editor's cancel, refusals and re-opening. */
class CraftingTest extends ServerTestBase {

    /**
     * One single item per cell, in the order given; the last two tests also use it for crafting
     * attempts.
     */
    static ItemStack[] grid(Material... materials) {
        return Arrays.stream(materials).map(ItemStack::new).toArray(ItemStack[]::new);
    }

    /** Opens /backpack crafting and clicks the tier in the given slot. */
    private void editor(StandInPlayer player, int slot) {
        player.performCommand("backpack crafting");
        player.click(slot, ClickType.LEFT);
    }

    @Test
    void confirmReplacesRecipeInServerAndConfig() throws Exception {
        start();
        StandInPlayer admin = join("Admin", true);
        StandInPlayer steve = join("Steve", false);
        // The picked-up diamond lands in hotbar slot 0, which is raw slot 27 + 27 under the editor
        // page.
        admin.pickup(new ItemStack(DIAMOND));
        admin.performCommand("backpack crafting");
        assertEquals("Backpack crafting (1/1)", title(admin));
        admin.click(0, ClickType.LEFT);
        assertEquals("Crafting: Small Backpack", title(admin));
        // Shift-click and double-click from the player's inventory are refused, so items can only
        // enter the grid by being carried in on the cursor.
        assertTrue(admin.click(27 + 27, ClickType.SHIFT_LEFT).isCancelled());
        assertTrue(admin.click(27 + 27, ClickType.DOUBLE_CLICK).isCancelled());
        // This left click lifts the diamond onto the cursor, and the next one places it in the
        // first cell, slot 3.
        admin.click(27 + 27, ClickType.LEFT);
        admin.click(3, ClickType.LEFT);
        admin.click(16, ClickType.LEFT);
        assertTrue(anyMessageContains(admin, "recipe has been changed"));
        assertEquals("DIAMOND", configOnDisk().getString("backpack-tiers.1.crafting.1"));
        // A player already online still has the recipe; the old all-leather grid no longer crafts,
        // while the same grid with a diamond in the first cell does.
        assertTrue(steve.hasDiscoveredRecipe(new NamespacedKey("backpackplus", "backpackt1recipe")));
        assertNull(steve.craft(grid(LEATHER, STRING, LEATHER, LEATHER, CHEST, LEATHER, LEATHER, LEATHER, LEATHER)));
        ItemStack crafted = steve.craft(grid(DIAMOND, STRING, LEATHER, LEATHER, CHEST, LEATHER, LEATHER, LEATHER, LEATHER));
        assertEquals("Small Backpack", ChatColor.stripColor(crafted.getItemMeta().getDisplayName()));
    }

    @Test
    void largeBackpackNeedsCraftPermission() throws Exception {
        start();
        StandInPlayer bob = join("Bob", false);
        // The tier 3 grid as configured at start; without backpackplus.craft.large the result is
        // empty and Bob is told why.
        ItemStack[] large = grid(GOLD_INGOT, DIAMOND, GOLD_INGOT, LEATHER, CHEST, LEATHER, LEATHER, DIAMOND, LEATHER);
        assertNull(bob.craft(large));
        assertTrue(anyMessageContains(bob, "do not have permission to craft"));
        bob.grant("backpackplus.craft.large");
        assertEquals("Large Backpack", ChatColor.stripColor(bob.craft(large).getItemMeta().getDisplayName()));
    }

    @Test
    void editorReopensCancelsAndRefusesUnchangedOrEmptyGrid() throws Exception {
        start();
        StandInPlayer admin = join("Admin", true);
        admin.pickup(new ItemStack(DIAMOND));
        // Closing the editor does not end it: two ticks later it opens again for the same tier.
        editor(admin, 1);
        admin.closeInventory();
        assertNotEquals("Crafting: Medium Backpack", title(admin));
        tick(2);
        assertEquals("Crafting: Medium Backpack", title(admin));

        // Places the diamond in slot 3 and then cancels at 10; the diamond returns to the hand,
        // and the reopened grid shows slot 3 empty.
        admin.click(27 + 27, ClickType.LEFT);
        admin.click(3, ClickType.LEFT);
        admin.click(10, ClickType.LEFT);
        assertTrue(anyMessageContains(admin, "change has been cancelled"));
        assertEquals(DIAMOND, hand(admin).getType());
        editor(admin, 1);
        assertNull(admin.getOpenInventory().getTopInventory().getItem(3));

        // Confirming a grid equal to the stored recipe changes nothing and says so.
        admin.click(16, ClickType.LEFT);
        assertTrue(anyMessageContains(admin, "was not changed"));
        // Clearing chat means the next "was not changed" can only come from the emptied grid.
        admin.getMessages().clear();
        editor(admin, 1);
        // These seven cells are the filled ones of the tier 2 recipe; shift-clicking each empties
        // the grid, which confirm also refuses, so slot 4 and the config still hold IRON_INGOT.
        for (int slot : List.of(4, 12, 13, 14, 21, 22, 23)) {
            admin.click(slot, ClickType.SHIFT_LEFT);
        }
        admin.click(16, ClickType.LEFT);
        assertTrue(anyMessageContains(admin, "was not changed"));
        editor(admin, 1);
        assertEquals(IRON_INGOT, admin.getOpenInventory().getTopInventory().getItem(4).getType());
        assertEquals("IRON_INGOT", configOnDisk().getString("backpack-tiers.2.crafting.2"));
    }
}
