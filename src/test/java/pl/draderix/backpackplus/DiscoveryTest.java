/*
 * Checks when tier recipes become known to a player: picking up leather unlocks tier 1, and
 * joining with an iron ingot already in the inventory unlocks tier 2 but not tier 1.
 */
package pl.draderix.backpackplus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Backpack recipes are discovered when a player gets one of their ingredients. */
class DiscoveryTest extends ServerTestBase {

    @Test
    void recipeDiscoveredOnPickupAndOnJoinWithIngredient() throws Exception {
        start();
        NamespacedKey small = new NamespacedKey("backpackplus", "backpackt1recipe");
        NamespacedKey medium = new NamespacedKey("backpackplus", "backpackt2recipe");
        StandInPlayer alex = join("Alex", false);
        assertFalse(alex.hasDiscoveredRecipe(small));
        alex.pickup(new ItemStack(Material.LEATHER));
        assertTrue(alex.hasDiscoveredRecipe(small));

        StandInPlayer bea = join("Bea", false);
        // The ingot is added while Bea is offline, so only the join can cause the discovery.
        bea.quit();
        bea.getInventory().addItem(new ItemStack(Material.IRON_INGOT));
        bea = join("Bea", false);
        assertTrue(bea.hasDiscoveredRecipe(medium));
        assertFalse(bea.hasDiscoveredRecipe(small));
    }
}
