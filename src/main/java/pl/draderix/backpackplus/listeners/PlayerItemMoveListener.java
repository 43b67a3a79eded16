/*
 * Listens at MONITOR priority and skips cancelled clicks, so discovery reacts only to clicks that
 * other listeners let through.
 */
package pl.draderix.backpackplus.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

import pl.draderix.backpackplus.crafting.RecipeDiscovery;

public class PlayerItemMoveListener implements Listener {

    /**
     *  Discovers the backpack recipes that use an item the player takes from another inventory.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemTake(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) {
            return;
        }
        Inventory clicked = e.getClickedInventory();
        // Clicks in the player's own inventory, outside any inventory or on an empty slot are
        // skipped. The current item is the one in the clicked slot before the click, such as the
        // item being taken.
        if (clicked == null || clicked.equals(player.getInventory()) || e.getCurrentItem() == null) {
            return;
        }
        RecipeDiscovery.discoverRecipes(player, e.getCurrentItem());
    }
}
