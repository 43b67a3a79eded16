/*
 * Runs the crafting-recipe editor GUI, meaning any open inventory whose holder is a
 * ChangeCraftingInventoryHolder. When that inventory closes and CraftingManager still marks the
 * player as an editor, the editor inventory is opened again. Clicks in the 3x3 recipe grid go
 * through as normal item moves. Other clicks in the GUI are cancelled and passed to the buttons of
 * the tier's edit-crafting page.
 */
package pl.draderix.backpackplus.listeners.backpack;

import java.util.UUID;

import me.draderix.api.gui.Page;
import me.draderix.api.gui.button.Button;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

import pl.draderix.backpackplus.BackpackPlus;
import pl.draderix.backpackplus.BackpacksManager;
import pl.draderix.backpackplus.crafting.CraftingManager;
import pl.draderix.backpackplus.inventoryholders.ChangeCraftingInventoryHolder;
import pl.draderix.backpackplus.settings.BackpackSettings;

public class ChangeBackpackCraftingListener implements Listener {

    @EventHandler(priority = EventPriority.HIGH)
    public void onCraftingInventoryClose(InventoryCloseEvent e) {
        if (!(e.getInventory().getHolder() instanceof ChangeCraftingInventoryHolder)) {
            return;
        }
        UUID playerUniqueId = e.getPlayer().getUniqueId();

        if (CraftingManager.getInstance().isCraftingEditor(playerUniqueId)) {
            // The reopen is scheduled as a task so that it runs after the close event has
            // finished, not in the middle of it.
            Bukkit.getScheduler().runTask(BackpackPlus.getInstance(),() -> {
                e.getPlayer().openInventory(CraftingManager.getInstance().getEditorInventory(playerUniqueId));
            });
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onCraftingInventoryClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder() instanceof ChangeCraftingInventoryHolder changeCraftingInventoryHolder)) {
            return;
        }

        int rawSlot = e.getRawSlot();
        // A null clicked inventory means the click landed outside any inventory window, so there
        // is nothing to handle.
        if (e.getClickedInventory() == null) {
            return;
        }

        if (!(e.getClickedInventory().getHolder() instanceof ChangeCraftingInventoryHolder)) {
            // Clicks in the player's own inventory are allowed, except shift-clicks and
            // double-clicks, which can push or gather items into the editor.
            if (e.isShiftClick() || e.getClick() == ClickType.DOUBLE_CLICK) {
                e.setCancelled(true);
            }
            return;
        }

        // The 3x3 recipe grid slots stay editable; every other slot acts as a button
        if (BackpackSettings.CRAFTING_GRID.contains(rawSlot)) {
            return;
        }
        // The event is cancelled before the button lookup, so slots outside the grid stay locked
        // even when no button is bound to them.
        e.setCancelled(true);

        // The page comes from the settings of the tier stored in the holder, so each tier can have
        // its own editor buttons.
        Page page = BackpacksManager.getInstance().getBackpackSettings(changeCraftingInventoryHolder.tier()).getEditCraftingPage();
        if (page == null) {
            return;
        }

        // Buttons are looked up by both the slot and the click type.
        Button button = page.getButton(e.getSlot(), e.getClick());
        if (button != null) {
            button.onButtonClick(page, (Player) e.getWhoClicked(), e);
        }
    }

}
