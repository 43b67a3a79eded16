/*
 * Creates backpack item stacks in two forms: a textured player head, or an item of a chosen
 * material with a custom model id. Both are tagged with their tier under the manager's tier key.
 */
package pl.draderix.backpackplus.items;

import me.draderix.utils.customskull.SkullCreator;
import me.draderix.utils.item.CustomItem;
import me.draderix.utils.text.Text;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

import pl.draderix.backpackplus.BackpacksManager;

public class BackpacksItems {

    /**
     * Set by the constructor; getInstance is null until one is created.
     */
    private static BackpacksItems instance;

    public BackpacksItems() {
        instance = this;
    }

    public ItemStack backpackItemStack(String displayName, int tier, String skullHash) {
        ItemStack stack = SkullCreator.itemFromBase64(skullHash);
        ItemMeta meta = stack.getItemMeta();
        // Without meta, the head is returned with no display name and no tier tag.
        if (meta == null) {
            return stack;
        }
        meta.setDisplayName(Text.setColour(displayName));
        // The tier is stored as an INTEGER in the item's persistent data container, so it travels
        // with the item.
        meta.getPersistentDataContainer().set(BackpacksManager.getInstance().getBackpackTierKey(), PersistentDataType.INTEGER, tier);
        stack.setItemMeta(meta);
        return stack;
    }

    public ItemStack backpackItemStack(String displayName, int tier, int modelId, Material material) {
        return CustomItem.getInstance().createItem(material)
                .setDisplayName(Text.setColour(displayName))
                .setCustomModelId(modelId)
                .setNamespaceKey(BackpacksManager.getInstance().getBackpackTierKey(), PersistentDataType.INTEGER, tier)
                .getStack();
    }

    public static BackpacksItems getInstance() {
        return instance;
    }
}
