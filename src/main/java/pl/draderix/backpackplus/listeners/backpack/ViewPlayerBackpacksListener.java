/*
 * Routes clicks in the player backpacks view to the matching button on the holder's current page.
 * Every click in this view is cancelled, so no item can be taken or moved.
 */
package pl.draderix.backpackplus.listeners.backpack;

import me.draderix.api.gui.Page;
import me.draderix.api.gui.button.Button;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

import pl.draderix.backpackplus.inventoryholders.ViewPlayerBackpacksInventoryHolder;

/**
 * Handles clicks in the player backpacks view
 */
public class ViewPlayerBackpacksListener implements Listener {

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder() instanceof ViewPlayerBackpacksInventoryHolder holder)) {
            return;
        }

        // Cancelling before any checks also blocks shift-clicks and other moves that start in the
        // player's own inventory.
        e.setCancelled(true);

        if (e.getClickedInventory() == null) {
            return;
        }

        // Clicks in the player's own inventory stay cancelled but trigger no button.
        if (!(e.getClickedInventory().getHolder() instanceof ViewPlayerBackpacksInventoryHolder)) {
            return;
        }

        Page page = holder.gui().getPage(holder.pageIndex());
        if (page == null) {
            return;
        }

        // Buttons are matched by slot and click type, and an unmatched click does nothing beyond
        // the cancel.
        Button button = page.getButton(e.getSlot(), e.getClick());
        if (button == null) {
            return;
        }

        button.onButtonClick(page, (Player) e.getWhoClicked(), e);

        e.setCancelled(true);
    }

}
