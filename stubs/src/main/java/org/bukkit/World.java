// Stand-in for the Bukkit API (org.bukkit.World), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {

    String getName();

    Item dropItem(Location location, ItemStack item);
}
