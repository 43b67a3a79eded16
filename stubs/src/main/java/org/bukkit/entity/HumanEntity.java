// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.entity;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {

    @Override
    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    InventoryView getOpenInventory();

    boolean discoverRecipe(NamespacedKey recipe);

    boolean hasDiscoveredRecipe(NamespacedKey recipe);
}
