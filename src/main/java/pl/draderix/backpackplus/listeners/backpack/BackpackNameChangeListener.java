/*
 * Makes renaming a backpack in an anvil behave like vanilla. When the anvil result is a backpack
 * item, its display name becomes the typed text in white, or the tier's configured display name if
 * the rename field is empty.
 */
package pl.draderix.backpackplus.listeners.backpack;

import me.draderix.utils.text.Text;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.draderix.backpackplus.BackpacksManager;

public class BackpackNameChangeListener implements Listener {

    /**
     *  Preparing item on name change for backpack like in vanilla minecraft.
     */
    @EventHandler
    public void onNameChange(PrepareAnvilEvent event) {
        ItemStack anvilStack = event.getResult();
        // No result means the anvil has nothing to output yet, so there is nothing to adjust.
        if (anvilStack == null) {
            return;
        }

        AnvilInventory anvilInventory = event.getInventory();

        if (BackpacksManager.getInstance().isBackpackStack(anvilStack)) {
            ItemMeta meta = anvilStack.getItemMeta();

            if (meta == null) {
                return;
            }

            String newName = anvilInventory.getRenameText();
            // An empty or missing rename text brings back the tier's colour-translated default
            // name instead of leaving the item unnamed.
            if (newName == null || newName.isEmpty()) {
                String backpackName = BackpacksManager.getInstance().getBackpackSettings(BackpacksManager.getInstance().getBackpackTier(anvilStack)).getDisplayName();
                meta.setDisplayName(Text.setColour(backpackName));
            }
            else {
                // Only the white prefix goes through colour translation; the typed name is
                // appended as is.
                meta.setDisplayName(Text.setColour("&f") + newName);
            }

            anvilStack.setItemMeta(meta);
        }
    }

}
