// Stand-in for the Bukkit API (org.bukkit.inventory.Recipe), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.inventory;

public interface Recipe {

    ItemStack getResult();
}
