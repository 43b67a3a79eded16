/*
 * Holder record that tags an inventory with a backpack tier number; it holds no inventory of its
 * own.
 */
package pl.draderix.backpackplus.inventoryholders;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public record ChangeCraftingInventoryHolder(int tier) implements InventoryHolder {

    @Override
    public Inventory getInventory() {
        return null;
    }
}
