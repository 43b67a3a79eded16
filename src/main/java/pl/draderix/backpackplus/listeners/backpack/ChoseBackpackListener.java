/*
 * Handles clicks while the crafting-choice GUI is open. Every such click is cancelled, including
 * clicks in the player's own inventory. Only clicks inside the GUI itself run a button, taken from
 * the holder's page at its stored index for that slot and click type.
 */
package pl.draderix.backpackplus.listeners.backpack;

import me.draderix.api.gui.Page;
import me.draderix.api.gui.button.Button;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

import pl.draderix.backpackplus.inventoryholders.ChoseCraftingInventoryHolder;

public class ChoseBackpackListener implements Listener {

    /**
     *  Listener used to handle button clicks in the crafting choice gui.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onCraftingChoiceClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder() instanceof ChoseCraftingInventoryHolder craftingInventoryHolder)) {
            return;
        }

        // The event is cancelled before any checks, so items cannot move in or out of either
        // inventory while this GUI is open.
        e.setCancelled(true);

        if (e.getClickedInventory() == null) {
            return;
        }

        if (!(e.getClickedInventory().getHolder() instanceof ChoseCraftingInventoryHolder)) {
            return;
        }

        // The holder stores both the GUI and the current page index, so the click is resolved
        // against the page the player is viewing.
        Page page = craftingInventoryHolder.gui().getPage(craftingInventoryHolder.pageIndex());
        if (page == null) {
            return;
        }

        Button button = page.getButton(e.getSlot(), e.getClick());
        if (button == null) {
            return;
        }

        button.onButtonClick(page, (Player) e.getWhoClicked(), e);

        e.setCancelled(true);
    }

}
