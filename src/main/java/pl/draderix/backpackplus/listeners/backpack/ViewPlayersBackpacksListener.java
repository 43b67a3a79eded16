/*
 * Routes clicks in the players backpacks view to the button on the holder's current page. Every
 * click is cancelled, so the view acts as a menu and its items cannot be moved.
 */
package pl.draderix.backpackplus.listeners.backpack;

import me.draderix.api.gui.Page;
import me.draderix.api.gui.button.Button;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

import pl.draderix.backpackplus.inventoryholders.ViewPlayersBackpacksInventoryHolder;

/**
 * Handles clicks in the players backpacks view
 */
public class ViewPlayersBackpacksListener implements Listener {

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder() instanceof ViewPlayersBackpacksInventoryHolder holder)) {
            return;
        }

        // The cancel comes first, so a click stays blocked even when one of the checks below
        // returns early.
        e.setCancelled(true);

        if (e.getClickedInventory() == null) {
            return;
        }

        // Only clicks inside the view itself trigger buttons; clicks in the bottom inventory do
        // nothing.
        if (!(e.getClickedInventory().getHolder() instanceof ViewPlayersBackpacksInventoryHolder)) {
            return;
        }

        Page page = holder.gui().getPage(holder.pageIndex());
        if (page == null) {
            return;
        }

        // The slot and click type together pick the button, so different clicks on one slot can do
        // different things.
        Button button = page.getButton(e.getSlot(), e.getClick());
        if (button == null) {
            return;
        }

        button.onButtonClick(page, (Player) e.getWhoClicked(), e);

        e.setCancelled(true);
    }

}
