// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {

    @Override
    HumanEntity getHolder();

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    /** The held stack itself, or an air stack when the hand is empty. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
