// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryHolder), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
