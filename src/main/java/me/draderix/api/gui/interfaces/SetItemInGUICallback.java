package me.draderix.api.gui.interfaces;

import org.bukkit.inventory.ItemStack;

public interface SetItemInGUICallback {

    void execute(int page, ItemStack stack);

}
