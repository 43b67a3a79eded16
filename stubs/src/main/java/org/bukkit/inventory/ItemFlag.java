// Stand-in for the Bukkit API (org.bukkit.inventory.ItemFlag), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_UNBREAKABLE, HIDE_DESTROYS, HIDE_PLACED_ON, HIDE_DYE
}
