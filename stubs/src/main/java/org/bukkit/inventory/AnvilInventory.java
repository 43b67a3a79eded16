// Stand-in for the Bukkit API (org.bukkit.inventory.AnvilInventory), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {

    String getRenameText();
}
