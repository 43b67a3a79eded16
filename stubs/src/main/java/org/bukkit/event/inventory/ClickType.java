// Stand-in for the Bukkit API (org.bukkit.event.inventory.ClickType), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, MIDDLE, NUMBER_KEY, DROP, CONTROL_DROP, CREATIVE, DOUBLE_CLICK;

    public boolean isShiftClick() {
        return this == SHIFT_LEFT || this == SHIFT_RIGHT;
    }
}
