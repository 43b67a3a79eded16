/*
 * Runs recipe discovery over the whole inventory at join. getContents also returns armour and
 * off-hand slots, plus empty slots, which discovery skips.
 */
package pl.draderix.backpackplus.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import pl.draderix.backpackplus.crafting.RecipeDiscovery;

public class PlayerJoinListener implements Listener {

    /**
     *  Discovers the backpack recipes whose ingredients the player already carries.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        RecipeDiscovery.discoverRecipes(player, player.getInventory().getContents());
    }
}
