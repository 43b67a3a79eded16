// Stand-in for the Bukkit API (org.bukkit.event.inventory.PrepareItemCraftEvent), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class PrepareItemCraftEvent extends InventoryEvent {

    private static final HandlerList handlers = new HandlerList();
    private final CraftingInventory matrix;

    /**
     * Unlike Bukkit, this takes no repair flag, so the event has no isRepair.
     */
    public PrepareItemCraftEvent(CraftingInventory what, InventoryView view) {
        super(view);
        this.matrix = what;
    }

    @Override
    public CraftingInventory getInventory() {
        return matrix;
    }

    public Recipe getRecipe() {
        return matrix.getRecipe();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
