/*
 * Passes the stack of each item a player picks up to recipe discovery; pickups cancelled by
 * earlier listeners are ignored.
 */
package pl.draderix.backpackplus.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;

import pl.draderix.backpackplus.crafting.RecipeDiscovery;

public class PlayerItemPickupListener implements Listener {

    /**
     *  Discovers the backpack recipes that use the picked up item.
     */
    @EventHandler(ignoreCancelled = true)
    public void onItemPickup(EntityPickupItemEvent e) {
        // Mobs and other entities also fire this event.
        if (!(e.getEntity() instanceof Player player)) {
            return;
        }
        RecipeDiscovery.discoverRecipes(player, e.getItem().getItemStack());
    }
}
