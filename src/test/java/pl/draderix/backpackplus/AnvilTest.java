package pl.draderix.backpackplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Renaming a backpack in an anvil; an empty name gives back the tier's name. */
class AnvilTest extends ServerTestBase {

    @Test
    void renameAndEmptyName() throws Exception {
        start();
        StandInPlayer alex = join("Alex", true);
        alex.performCommand("backpack give 1");
        // A custom name is shown in white; an empty name gives back the tier name.
        assertEquals(ChatColor.WHITE + "Bag", alex.renameInAnvil(0, "Bag").getItemMeta().getDisplayName());
        assertEquals("Small Backpack", ChatColor.stripColor(alex.renameInAnvil(0, "").getItemMeta().getDisplayName()));
    }
}
