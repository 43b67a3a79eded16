/*
 * Compares the given stacks by material only against each backpack recipe's ingredient list.
 * Listeners call it on join, item pickup and clicks in other inventories.
 */
package pl.draderix.backpackplus.crafting;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Discovers backpack recipes for a player who gets one of their ingredients, as vanilla does for its own recipes.
 */
public final class RecipeDiscovery {

    private RecipeDiscovery() {
    }

    public static void discoverRecipes(Player player, ItemStack... stacks) {
        for (Map.Entry<NamespacedKey, List<ItemStack>> entry : CraftingManager.getInstance().backpackCraftingRecipes.entrySet()) {
            // The discovered check comes first, skipping the ingredient scan for recipes the
            // player already knows.
            if (!player.hasDiscoveredRecipe(entry.getKey()) && containsIngredient(entry.getValue(), stacks)) {
                player.discoverRecipe(entry.getKey());
            }
        }
    }

    private static boolean containsIngredient(List<ItemStack> ingredients, ItemStack[] stacks) {
        for (ItemStack stack : stacks) {
            // Null and air slots, common in whole inventory contents, never count as a match.
            if (stack == null || stack.getType() == Material.AIR) {
                continue;
            }
            for (ItemStack ingredient : ingredients) {
                if (ingredient != null && ingredient.getType() == stack.getType()) {
                    return true;
                }
            }
        }
        return false;
    }
}
