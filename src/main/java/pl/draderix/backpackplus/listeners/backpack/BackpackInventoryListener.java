/*
 * Guards and saves backpack inventories, meaning inventories whose holder is a
 * BackpackInventoryHolder. Clicks are filtered so that backpack items cannot be moved and
 * number-key swaps and creative clicks are refused. Clicks on GUI and page items go to the current
 * page's buttons, and every other click marks the backpack as used. On close, the pages are turned
 * into JSON. When that JSON differs from the stored content it is written through
 * BackpacksManager, and the write's callback updates the backpack state, the lore of the player's
 * used backpack stack and that stack's tracking entry.
 */
package pl.draderix.backpackplus.listeners.backpack;

import java.util.List;
import java.util.UUID;

import me.draderix.api.gui.Page;
import me.draderix.api.gui.basic.BasicGuiItems;
import me.draderix.api.gui.button.Button;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.draderix.backpackplus.BackpackPlus;
import pl.draderix.backpackplus.BackpacksManager;
import pl.draderix.backpackplus.backpackcontent.Backpack;
import pl.draderix.backpackplus.enums.BackpackState;
import pl.draderix.backpackplus.inventoryholders.BackpackInventoryHolder;

public class BackpackInventoryListener implements Listener {

    /**
     *  Listener used to cancel event if player trying to move backpack to other slot.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBackpackInventoryClick(InventoryClickEvent e) {
        // Only backpack-held inventories are handled, and the bound holder supplies the backpack
        // id, GUI and page index used below.
        if (!(e.getInventory().getHolder() instanceof BackpackInventoryHolder bpInventoryHolder)) {
            return;
        }

        // Number-key clicks swap with a hotbar slot, so they could move a backpack item without it
        // being the current item, and they are refused outright.
        if (e.getClick() == ClickType.NUMBER_KEY) {
            e.setCancelled(true);
            return;
        }

        if (e.getClick() == ClickType.CREATIVE) {
            e.setCancelled(true);
            return;
        }

        // A click on an empty slot needs no further handling and is not cancelled.
        if (e.getCurrentItem() == null) {
            return;
        }

        // Any click on a backpack item is cancelled, so backpacks cannot be moved while this
        // inventory is open.
        if (BackpacksManager.getInstance().isBackpackStack(e.getCurrentItem())) {
            e.setCancelled(true);
            return;
        }

        // A null result means the backpack is not in the manager's map; the click still goes on to
        // the button handling.
        Backpack backpack = BackpacksManager.getInstance().getBackpackFromMap(bpInventoryHolder.backpackUniqueId());
        // Mark the backpack as used, only if backpack exists
        if (backpack != null) {
            backpack.updateUse();
        }

        // GUI and page-button items are never movable: the event is cancelled before the page
        // lookup, so the item stays put even when no page or button matches.
        if (BasicGuiItems.getInstance().isPageButtonItem(e.getCurrentItem()) || BasicGuiItems.getInstance().isGuiItem(e.getCurrentItem())) {
            Page page = bpInventoryHolder.gui().getPage(bpInventoryHolder.pageIndex());
            e.setCancelled(true);
            if (page == null) {
                return;
            }

            // Buttons are looked up by both slot and click type, so one slot can answer some
            // clicks and ignore others.
            Button button = page.getButton(e.getSlot(), e.getClick());
            if (button == null) {
                return;
            }

            button.onButtonClick(page, (Player) e.getWhoClicked(), e);
        }
    }

    /**
     *  Listener used to update backpack when player close it.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBackpackInventoryClose(InventoryCloseEvent e) {
        if (!(e.getInventory().getHolder() instanceof BackpackInventoryHolder bpInventoryHolder)) {
            return;
        }

        // Without a loaded backpack there is nothing to save, so the close is ignored.
        Backpack backpack = BackpacksManager.getInstance().getBackpackFromMap(bpInventoryHolder.backpackUniqueId());
        if (backpack == null) {
            return;
        }

        backpack.updateUse();

        // A closing inspector does not save, unlock or start a cooldown for the backpack.
        if (backpack.getInspectors().contains(e.getPlayer().getUniqueId())) {
            return;
        }

        // If the player still has a backpack inventory open, nothing here runs: no save, no unlock
        // and no cooldown.
        BackpacksManager.getInstance().playerHasOpenBackpackInventory((Player) e.getPlayer(), callback -> {
           if ((Boolean) callback) {
               return;
           }

            // Pages are serialized using the tier's space, and any non-String result counts as a
            // failed conversion, so nothing is written.
            backpack.getBackpackGUI().convertPagesToJson(backpack.getTier(), BackpacksManager.getInstance().getBackpackSpace(backpack.getTier()), convertCallback -> {
                if (!(convertCallback instanceof String json)) {
                    return;
                }
                // Unchanged content skips the write and leaves the state, lore and used-stack
                // entry untouched.
                if (backpack.getContent().equals(json)) {
                    return;
                }

                // The state goes to UPDATING before the write and becomes UPDATED or ERROR in its
                // callback.
                backpack.setBackpackState(BackpackState.UPDATING);

                BackpacksManager.getInstance().updateBackpackContent(backpack.getBackpackUniqueId(), json,
                        object -> {
                    // Only a Boolean result changes the state; any other value leaves the backpack
                    // in UPDATING.
                    if (object instanceof Boolean value) {
                        if (value) {
                            backpack.setContent(json);
                            backpack.setBackpackState(BackpackState.UPDATED);
                            // The lore is refreshed on the stack the player used to open this
                            // backpack, so its description matches the saved content.
                            ItemStack backpackStack = BackpacksManager.getInstance().getPlayerUsedBackpackStack(e.getPlayer().getUniqueId());
                            setLore(backpackStack, backpack);
                        } else {
                            BackpackPlus.getInstance().getLogger().warning("Failed to update backpack: " + backpack.getBackpackUniqueId());
                            backpack.setBackpackState(BackpackState.ERROR);
                        }
                    }

                    // This runs for success, failure and unexpected results alike, so the
                    // used-stack entry is cleared once the write has answered.
                    BackpacksManager.getInstance().removePlayerUsedBackpackStack(e.getPlayer().getUniqueId());
                });
            });

            // These lines sit after the conversion call, not inside its callback, so unlocking and
            // the cooldown also happen when the content is unchanged or the conversion fails.
            backpack.setLocked(false);
            BackpacksManager.getInstance().addPlayerCooldown(e.getPlayer().getUniqueId());
        });
    }

    /**
     * Replaces the stack's lore with the backpack's content summary; a null argument or a stack
     * without item meta is left unchanged.
     */
    private void setLore(ItemStack backpackStack, Backpack backpack) {
        if (backpack == null) {
            return;
        }

        if (backpackStack == null) {
            return;
        }

        List<String> lore = backpack.getBackpackGUI().calculateContentLore();
        // A stack recognised as a backpack gets the lore only if its id matches this backpack, so
        // another backpack's stack is never given this summary.
        if (BackpacksManager.getInstance().isBackpackStack(backpackStack)) {
            UUID inHandBackpackUniqueId = BackpacksManager.getInstance().getBackpackUniqueId(backpackStack);
            if (!inHandBackpackUniqueId.equals(backpack.getBackpackUniqueId())) {
                return;
            }
        }

        ItemMeta meta = backpackStack.getItemMeta();
        if (meta == null) {
            return;
        }

        meta.setLore(lore);

        backpackStack.setItemMeta(meta);
    }
}
