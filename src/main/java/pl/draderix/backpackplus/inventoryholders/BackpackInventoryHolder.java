/*
 * Tags an inventory with its backpack UUID, page index and GUI so event code can recognise it;
 * getInventory returns null.
 */
package pl.draderix.backpackplus.inventoryholders;

import java.util.UUID;

import me.draderix.api.gui.GUI;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public record BackpackInventoryHolder(int pageIndex, UUID backpackUniqueId, GUI gui) implements InventoryHolder {

    @Override
    public Inventory getInventory() {
        return null;
    }
}
