/*
 * On quit, ends the player's recipe-editor session. If they had a backpack open, it saves and
 * unlocks that backpack and removes the manager's records tying the player to the backpack and its
 * stack.
 */
package pl.draderix.backpackplus.listeners;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import pl.draderix.backpackplus.BackpacksManager;
import pl.draderix.backpackplus.backpackcontent.Backpack;
import pl.draderix.backpackplus.crafting.CraftingManager;

public class PlayerLeaveListener implements Listener {

    /**
     *  Closes the player's recipe editor and saves and unlocks the backpack they had open.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        UUID playerUniqueId = e.getPlayer().getUniqueId();
        CraftingManager.getInstance().removeCraftingEditor(playerUniqueId);

        BackpacksManager manager = BackpacksManager.getInstance();
        if (!manager.hasBackpackUsedByPlayer(playerUniqueId)) {
            return;
        }
        Backpack backpack = manager.getBackpackFromMap(manager.getBackpackUsedUniqueId(playerUniqueId));
        // The backpack may already be unloaded from the map; the player's records are removed
        // either way, so no stale entry remains.
        if (backpack != null) {
            backpack.closeAndSaveBackpack();
            backpack.setLocked(false);
        }
        manager.removeBackpackUsedByPlayer(playerUniqueId);
        manager.removePlayerUsedBackpackStack(playerUniqueId);
    }
}
