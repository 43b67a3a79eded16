// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;

public interface Inventory {

    int getSize();

    /** The stack in the slot itself (changes to it change the inventory), or null when empty. */
    ItemStack getItem(int index);

    /** Stores a copy; null or air empties the slot. */
    void setItem(int index, ItemStack item);

    /** Merges into similar stacks, then fills empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    int firstEmpty();

    void clear();

    List<HumanEntity> getViewers();

    InventoryHolder getHolder();
}
