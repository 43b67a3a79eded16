// Stand-in for the Bukkit API (org.bukkit.inventory.EquipmentSlot), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
