/*
 * Keeps one inventory per player UUID and registers shaped recipes with the server, storing each
 * recipe's ingredient items by key. The constructor publishes itself as the static instance, so
 * getInstance returns null until one is built and returns the latest one afterwards. addRecipe
 * goes through the server in three steps: it removes any recipe under the key, adds the new one,
 * then records the ingredients.
 */
package pl.draderix.backpackplus.crafting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;

import pl.draderix.backpackplus.BackpackPlus;

public class CraftingManager {
    /**
     * Public and mutable; each key maps to a new list built from the recipe's ingredient map
     * values.
     */
    public HashMap<NamespacedKey, List<ItemStack>> backpackCraftingRecipes;
    /**
     * Holds at most one inventory per UUID: adding again replaces it, and getEditorInventory
     * returns null for unknown players.
     */
    private final HashMap<UUID, Inventory> craftingEditors;

    private static CraftingManager instance;
    private final Plugin plugin;

    public CraftingManager(Plugin plugin) {
        instance = this;
        this.plugin = plugin;
        craftingEditors = new HashMap<>();
        backpackCraftingRecipes = new HashMap<>();
    }

    public void addCraftingEditor(UUID playerUniqueId, Inventory inventory) {
        craftingEditors.put(playerUniqueId, inventory);
    }

    public void removeCraftingEditor(UUID playerUniqueId) {
        craftingEditors.remove(playerUniqueId);
    }

    public Inventory getEditorInventory(UUID playerUniqueId) {
        return craftingEditors.get(playerUniqueId);
    }

    public boolean isCraftingEditor(UUID playerUniqueId) {
        return craftingEditors.containsKey(playerUniqueId);
    }

    public void addRecipe(NamespacedKey craftingKey, ShapedRecipe recipe) {
        // Any recipe already registered under the key is removed first so the new one takes its
        // place.
        if (BackpackPlus.getInstance().getServer().getRecipe(craftingKey) != null)
            BackpackPlus.getInstance().getServer().removeRecipe(craftingKey);
        boolean added = plugin.getServer().addRecipe(recipe);
        if (!added)
            plugin.getLogger().warning(() -> "Recipe: " + craftingKey.getKey() + " Cannot be added!");
        // Both branches leave the key mapped to a fresh ingredient list, even when the server
        // refused the recipe.
        if (backpackCraftingRecipes.containsKey(craftingKey))
            backpackCraftingRecipes.replace(craftingKey, new ArrayList<>(recipe.getIngredientMap().values()));
        else backpackCraftingRecipes.put(craftingKey, new ArrayList<>(recipe.getIngredientMap().values()));
    }

    public static CraftingManager getInstance() {
        return instance;
    }
}
