package pl.draderix.backpackplus;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.draderix.api.database.DatabaseManager;
import me.draderix.utils.PlayersUtils;
import me.draderix.utils.text.Text;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

import pl.draderix.backpackplus.backpackcontent.json.BackpackJson;

/**
 * Represents a backpack stored in the database.
 */
public class DatabaseBackpack {

    private final UUID backpackUniqueId;
    private final UUID backpackOwnerUniqueId;
    private final String content;
    private Timestamp lastUpdated;

    private final String ownerName;
    private final ItemStack viewItemStack;
    private final ItemStack backpackStack;

    /**
     * Constructs a DatabaseBackpack with minimal information.
     *
     * @param backpackUniqueId  The unique identifier of the backpack.
     * @param backpackOwnerUniqueId The unique identifier of the backpack owner.
     * @param content           The content of the backpack in JSON format.
     */
    public DatabaseBackpack(UUID backpackUniqueId, UUID backpackOwnerUniqueId, String content) {
        this.backpackUniqueId = backpackUniqueId;
        this.backpackOwnerUniqueId = backpackOwnerUniqueId;
        this.content = content;
        // The time of creation stands in as the last update.
        this.lastUpdated = new Timestamp(System.currentTimeMillis());

        // An offline player the server has never seen may have no name. The lore then falls back
        // to the owner's UUID.
        this.ownerName = PlayersUtils.getOfflinePlayer(backpackOwnerUniqueId).getName();
        // Both stacks are built here, so the fields they read (content, owner and timestamp) must
        // already be assigned.
        this.viewItemStack = viewBackpackStack();
        this.backpackStack = getBackpackStack();
    }

    /**
     * Constructs a DatabaseBackpack with complete information.
     *
     * @param backpackUniqueId  The unique identifier of the backpack.
     * @param backpackOwnerUniqueId The unique identifier of the backpack owner.
     * @param content           The content of the backpack in JSON format.
     * @param lastUpdated       The timestamp when the backpack was last updated.
     */
    public DatabaseBackpack(UUID backpackUniqueId, UUID backpackOwnerUniqueId, String content, Timestamp lastUpdated) {
        this.backpackUniqueId = backpackUniqueId;
        this.backpackOwnerUniqueId = backpackOwnerUniqueId;
        this.content = content;
        this.lastUpdated = lastUpdated;

        this.ownerName = PlayersUtils.getOfflinePlayer(backpackOwnerUniqueId).getName();
        this.viewItemStack = viewBackpackStack();
        this.backpackStack = getBackpackStack();
    }

    /**
     * The JSON content is parsed again on every call. The constructor alone parses it twice, once
     * for each stack it builds.
     */
    private BackpackJson convertContent() {
        Gson gson = new Gson();
        Type type = new TypeToken<BackpackJson>() {}.getType();
        return gson.fromJson(content, type);
    }

    /**
     * Retrieves the tier/level of the backpack.
     *
     * @return The tier/level of the backpack.
     */
    public int getBackpackTier() {
        return convertContent().tier();
    }

    /**
     * Retrieves the size of the backpack.
     *
     * @return The size of the backpack.
     */
    public int getBackpackSize() {
        return convertContent().size();
    }

    /**
     * Generates an ItemStack used to display the backpack, with its owner, id and last update in the lore.
     *
     * @return An ItemStack representing the backpack.
     */
    public ItemStack viewBackpackStack() {
        // The clone keeps the lore added below off the shared tier template.
        ItemStack originalBackpackStack = BackpacksManager.getInstance().getBackpackSettings(getBackpackTier()).getBackpackStack().clone();
        // Initialize lore list
        List<String> lore = new ArrayList<>();

        // Get item meta
        ItemMeta meta = originalBackpackStack.getItemMeta();

        // Without item meta, the plain template copy is returned with no lore.
        if (meta == null) {
            return originalBackpackStack;
        }

        // Add details to lore
        lore.add(Text.setColour(String.format("&fBackpack Owner&8: &6%s", (ownerName == null ? backpackOwnerUniqueId.toString() : ownerName))));
        lore.add(Text.setColour(String.format("&fId&8: &7%s", backpackUniqueId.toString())));
        lore.add(Text.setColour(String.format("&fLast Update&8: &a%s", BackpacksManager.backpackDateFormat.format(lastUpdated))));
        // Blank separator line between the details and the click hints.
        lore.add(" ");
        lore.add(Text.setColour("&7Click &f&lLMB &7To open the backpack"));
        lore.add(Text.setColour("&7Click &f&lRMB &8&l+ &f&lSHIFT &7To add a backpack to your inventory"));

        // Set lore to item meta
        meta.setLore(lore);

        // Set item meta to original backpack stack
        originalBackpackStack.setItemMeta(meta);

        return originalBackpackStack;
    }

    /**
     * Updates the lore/description of the backpack ItemStack.
     */
    public void updateLore() {
        // Get the item meta of the viewItemStack
        ItemMeta meta = viewItemStack.getItemMeta();

        if (meta == null) {
            return;
        }

        // Initialize a list for the lore/description
        List<String> lore = new ArrayList<>();

        // Add backpack details to the lore
        lore.add(Text.setColour(String.format("&fBackpack Owner&8: &6%s", (ownerName == null ? backpackOwnerUniqueId.toString() : ownerName))));
        lore.add(Text.setColour(String.format("&fId&8: &7%s", backpackUniqueId.toString())));
        lore.add(Text.setColour(String.format("&fLast Update&8: &a%s", BackpacksManager.backpackDateFormat.format(lastUpdated))));
        lore.add(" ");
        lore.add(Text.setColour("&7Click &f&lLMB &7To open the backpack"));
        lore.add(Text.setColour("&7Click &f&lRMB &8&l+ &f&lSHIFT &7To add a backpack to your inventory"));

        // Set the lore/description to the item meta
        meta.setLore(lore);

        // Set the updated item meta to the viewItemStack
        viewItemStack.setItemMeta(meta);
    }

    /**
     * Retrieves the backpack ItemStack associated with the backpack.
     *
     * @return The backpack ItemStack, or null if it has no item meta.
     */
    public ItemStack getBackpackStack() {
        // Get the backpack ItemStack based on the tier/level
        ItemStack backpack = BackpacksManager.getInstance().getBackpackSettings(getBackpackTier()).getBackpackStack().clone();

        // Get the ItemMeta of the backpack
        ItemMeta bMeta = backpack.getItemMeta();
        // A null here is also stored in the backpackStack field by the constructors.
        if (bMeta == null) {
            return null;
        }

        // Get the PersistentDataContainer from the ItemMeta
        PersistentDataContainer persistentDataContainer = bMeta.getPersistentDataContainer();

        // Set the backpackUniqueId, backpackUsed, and database type to the PersistentDataContainer
        persistentDataContainer.set(BackpacksManager.getInstance().getBackpackUniqueIdKey(), PersistentDataType.STRING, backpackUniqueId.toString());
        // 1 marks this item as a backpack that is already in use.
        persistentDataContainer.set(BackpacksManager.getInstance().getBackpackUsedKey(), PersistentDataType.INTEGER, 1);
        // Records the name of the active database type on the item.
        persistentDataContainer.set(BackpacksManager.getInstance().getDatabaseKey(), PersistentDataType.STRING, DatabaseManager.getInstance().getType().name());

        // Set the updated ItemMeta to the backpack ItemStack
        backpack.setItemMeta(bMeta);

        return backpack;
    }

    /**
     * Retrieves the unique identifier of the backpack.
     *
     * @return The unique identifier of the backpack.
     */
    public UUID getBackpackUniqueId() {
        return backpackUniqueId;
    }

    /**
     * Retrieves the UUID of the backpack owner.
     *
     * @return The UUID of the backpack owner.
     */
    public UUID getBackpackOwnerUniqueId() {
        return backpackOwnerUniqueId;
    }

    /**
     * Retrieves the content of the backpack in JSON format.
     *
     * @return The content of the backpack in JSON format.
     */
    public String getContent() {
        return content;
    }

    /**
     * Retrieves the timestamp when the backpack was last updated.
     *
     * @return The timestamp when the backpack was last updated.
     */
    public Timestamp getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Retrieves the name of the backpack owner.
     *
     * @return The name of the backpack owner.
     */
    public String getOwnerName() {
        return ownerName;
    }

    /**
     * Retrieves the ViewItemStack associated with the backpack.
     *
     * @return The ViewItemStack associated with the backpack.
     */
    public ItemStack getViewItemStack() {
        return viewItemStack;
    }

    /**
     * Sets the timestamp when the backpack was last updated.
     *
     * @param lastUpdated The new timestamp when the backpack was last updated.
     */
    public void setLastUpdated(Timestamp lastUpdated) {
        // This does not touch the view stack's lore. Call updateLore afterwards to show the new
        // time.
        this.lastUpdated = lastUpdated;
    }
}
