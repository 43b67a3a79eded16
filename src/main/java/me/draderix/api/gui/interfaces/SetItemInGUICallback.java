/*
 * A one-method callback that takes an inventory slot and an item stack.
 */
package me.draderix.api.gui.interfaces;

import org.bukkit.inventory.ItemStack;

public interface SetItemInGUICallback {

    void execute(int slot, ItemStack stack);

}
