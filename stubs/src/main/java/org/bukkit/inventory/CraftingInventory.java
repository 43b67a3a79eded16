// Stand-in for the Bukkit API (org.bukkit.inventory.CraftingInventory), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {

    ItemStack getResult();

    void setResult(ItemStack newResult);

    void setMatrix(ItemStack[] contents);

    Recipe getRecipe();
}
