// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * A player's open window: raw slots 0..top-1 are the top inventory, then the 27 main slots (9..35) of the
 * bottom (player) inventory, then its hotbar (0..8).
 */
public class InventoryView {

    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private final String title;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return title;
    }

    public int countSlots() {
        return top.getSize() + 36;
    }

    /** The inventory a raw slot belongs to, or null outside the window. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    /** The slot index inside the inventory the raw slot belongs to. */
    public int convertSlot(int rawSlot) {
        int slot = rawSlot - top.getSize();
        if (rawSlot < 0 || slot < 0 || slot >= 36) {
            return rawSlot;
        }
        return slot < 27 ? slot + 9 : slot - 27;
    }
}
