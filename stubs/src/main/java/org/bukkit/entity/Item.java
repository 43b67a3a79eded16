// Stand-in for the Bukkit API (org.bukkit.entity.Item), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {

    ItemStack getItemStack();
}
