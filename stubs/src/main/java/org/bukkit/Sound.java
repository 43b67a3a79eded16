// Stand-in for the Bukkit API (org.bukkit.Sound), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_OPEN, BLOCK_CHEST_CLOSE, ENTITY_ITEM_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO,
    ITEM_ARMOR_EQUIP_ELYTRA, ITEM_ARMOR_EQUIP_LEATHER, UI_BUTTON_CLICK
}
