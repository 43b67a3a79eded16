/*
 * Checks a fresh start and its failure paths: default config keys written to disk, the SQLite
 * table with its last_player_uuid column, recipes for tiers 1 to 3, and the update check against
 * the local responder's version. It also covers a tier whose crafting section is removed and a
 * MySQL database that cannot be reached.
 */
package pl.draderix.backpackplus;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.junit.jupiter.api.Test;

/** Start, update check, a tier without a crafting section, and an unreachable database at start. */
class StartTest extends ServerTestBase {

    @Test
    void startAddsConfigKeysCreatesTableAndRegistersRecipes() throws Exception {
        start();
        for (String key : List.of("Database.type", "Gui.colour-overfill-slots", "resource-pack-url", "cache-clear-frequency")) {
            assertTrue(configOnDisk().isSet(key), key);
        }
        try (Connection c = sqlite()) {
            // Selecting a missing column throws, so no exception means the table has it.
            assertDoesNotThrow(() -> column(c, "last_player_uuid"));
        }
        for (int tier = 1; tier <= 3; tier++) {
            assertNotNull(server.getRecipe(new NamespacedKey("backpackplus", "backpackt" + tier + "recipe")), "tier " + tier);
        }
        var crafted = join("Alex", false).craft(CraftingTest.grid(LEATHER, STRING, LEATHER, LEATHER, CHEST, LEATHER, LEATHER, LEATHER, LEATHER));
        assertEquals("Small Backpack", ChatColor.stripColor(crafted.getItemMeta().getDisplayName()));
    }

    @Test
    void updateCheckComparesTheVersion() throws Exception {
        // start() answers the plug-in's own version from plugin.yml, so the check reports up to
        // date; start("9.9.9") answers a different version.
        start();
        assertTrue(logContains("Plugin is up to date."));
        server.shutdown();
        start("9.9.9");
        assertTrue(logContains("Plugin has an update. (9.9.9)"));
        assertFalse(logContains("Plugin is up to date."));
    }

    @Test
    void tierWithoutCraftingSectionLoadsWithTheOthers() throws Exception {
        start();
        setConfigOnDisk("backpack-tiers.1.can-be-crafted", false);
        // Setting the section to null removes it; tier 1 then gets no recipe, while tier 3 still
        // does.
        setConfigOnDisk("backpack-tiers.1.crafting", null);
        restart();
        assertNull(server.getRecipe(new NamespacedKey("backpackplus", "backpackt1recipe")));
        assertNotNull(server.getRecipe(new NamespacedKey("backpackplus", "backpackt3recipe")));
    }

    @Test
    void unreachableDatabaseDisablesThePlugin() throws Exception {
        start();
        setConfigOnDisk("Database.type", "MySQL");
        setConfigOnDisk("Database.host", "localhost");
        // Port 1 on localhost is expected to refuse the connection, which must disable the plug-in
        // and log the failure.
        setConfigOnDisk("Database.port", 1);
        restart();
        assertFalse(server.getPluginManager().getPlugin("BackpackPlus").isEnabled());
        assertTrue(logContains("Unable to connect to the MYSQL database"));
    }
}
