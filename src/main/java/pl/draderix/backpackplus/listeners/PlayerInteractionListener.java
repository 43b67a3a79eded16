/*
 * Handles right-clicks with a backpack in the main hand by cancelling the vanilla use, checking
 * the tier's use permission and then a one-second per-player cooldown. An unregistered backpack is
 * only registered on that click. A registered one is opened, and the manager records who used it
 * last.
 */
package pl.draderix.backpackplus.listeners;

import java.util.UUID;

import me.draderix.utils.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

import pl.draderix.backpackplus.BackpacksManager;
import pl.draderix.backpackplus.language.LanguageManager;
import pl.draderix.backpackplus.settings.BackpackSettings;

public class PlayerInteractionListener implements Listener {

    /**
     * Milliseconds between uses, passed to the manager's cooldown check; 1000 means one second.
     */
    private static final long COOLDOWN = 1000L;

    /**
     *  Opens (or registers on first use) the backpack right-clicked with the main hand.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        // Bukkit can fire this event once per hand; skipping the off hand stops the same click
        // from being handled twice.
        if (e.getHand() != EquipmentSlot.HAND) {
            return;
        }
        ItemStack item = e.getItem();
        BackpacksManager manager = BackpacksManager.getInstance();
        if (item == null || !manager.isBackpackStack(item)) {
            return;
        }

        // Cancelled before the permission and cooldown checks, so the item's vanilla action never
        // happens even when the backpack does not open.
        e.setCancelled(true);

        int tier = manager.getBackpackTier(item);
        BackpackSettings backpackSettings = manager.getBackpackSettings(tier);
        if (backpackSettings == null) {
            return;
        }

        Player player = e.getPlayer();
        String permission = backpackSettings.getUsePermission();
        if (permission != null && !permission.isEmpty() && !player.hasPermission(permission)) {
            String message = LanguageManager.getInstance().getString("no-permission-use");
            if (!message.isEmpty()) {
                player.sendMessage(Text.setColour(message));
            }
            return;
        }

        if (manager.playerHasCooldown(player.getUniqueId(), COOLDOWN)) {
            return;
        }

        // The first use only registers the backpack and starts the cooldown; the player must
        // right-click again to open it.
        if (!manager.backpackIsUsed(item)) {
            manager.setBackpackUsed(item, player);
            manager.addPlayerCooldown(player.getUniqueId());
            return;
        }

        UUID backpackUniqueId = manager.getBackpackUniqueId(item);
        if (backpackUniqueId == null) {
            return;
        }
        manager.openPlayerBackpack(player, backpackUniqueId, tier, item, false);
        // The callback is empty, so the result of this update is ignored.
        manager.updateBackpackLastPlayerUsed(backpackUniqueId, player.getUniqueId(), callback -> {
        });
    }
}
