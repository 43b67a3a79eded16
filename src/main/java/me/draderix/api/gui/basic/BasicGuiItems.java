package me.draderix.api.gui.basic;

import me.draderix.utils.customskull.SkullCreator;
import me.draderix.utils.item.BaseCustomItem;
import me.draderix.utils.item.CustomItem;
import me.draderix.utils.text.Text;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class BasicGuiItems {

    private static BasicGuiItems instance;

    public static NamespacedKey GUI_ITEM ;
    public static NamespacedKey BUTTON_NAMESPACE;

    private final CustomItem customItemHandler;

    public BasicGuiItems(Plugin plugin, CustomItem customItemHandler) {

        instance = this;

        GUI_ITEM = new NamespacedKey(plugin, "GUI_ITEM");
        BUTTON_NAMESPACE = new NamespacedKey(plugin, "BUTTON_NAMESPACE");

        this.customItemHandler = customItemHandler;


    }

    /**
     * Creates a basic no-data glass pane tagged as a GUI item.
     * @param glassColor The colour of the glass pane.
     * @param glowing Whether the pane should glow.
     * @return An ItemStack representing the glass pane.
     */
    public ItemStack createBlankStainedGlassPane(GlassColors glassColor, boolean glowing) {

        BaseCustomItem item = customItemHandler.createItem(glassColor.getGlassPaneMaterial());

        item.setDisplayName(" ");
        item.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_DYE, ItemFlag.HIDE_PLACED_ON);
        item.setGlowing(glowing);
        item.setNamespaceKey(GUI_ITEM, PersistentDataType.STRING, "blank");

        return item.getStack();

    }

    /**
     * Creates a basic no-data glass pane tagged as a GUI item.
     * @param glassColor The colour of the glass pane.
     * @param displayName The display name of the glass pane.
     * @param glowing Whether the pane should glow.
     * @return An ItemStack representing the glass pane.
     */
    public ItemStack createBlankStainedGlassPane(GlassColors glassColor, String displayName, boolean glowing) {

        BaseCustomItem item = customItemHandler.createItem(glassColor.getGlassPaneMaterial());

        item.setDisplayName(displayName);
        item.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_DYE, ItemFlag.HIDE_PLACED_ON);
        item.setGlowing(glowing);
        item.setNamespaceKey(GUI_ITEM, PersistentDataType.STRING, "blank");

        return item.getStack();

    }

    /**
     * Generates a basic player skull for a GUI button.
     *
     * @param encodedURL The base64 encoded URL to the skull texture.
     * @param displayName The display name of the skull in the inventory.
     * @return An ItemStack representing the decorative skull button item.
     */
    public ItemStack skullGuiButtonItem(String encodedURL, String displayName){
        ItemStack stack = SkullCreator.itemFromBase64(encodedURL);
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return stack;
        }
        PersistentDataContainer persistentDataContainer = meta.getPersistentDataContainer();
        persistentDataContainer.set(BUTTON_NAMESPACE, PersistentDataType.STRING, "button");
        meta.setDisplayName(Text.setColour(displayName));
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Generates the default next-page button
     * @return An ItemStack representing the default next-page buttonItem
     */
    public ItemStack basicNextPageButton(){
        return skullGuiButtonItem("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMmI0ZTM0ZDA0ZDNhNTY1ZjYxNjY4YzcwOTMwN2MzNTE5YTRmNzA2YTY5ZjBkZTIwZDJmMDNiZGJjMTdlOTIwNSJ9fX0=", "&2&l→");
    }

    /**
     * Generates the default previous-page button
     * @return An ItemStack representing the default previous-page button
     */
    public ItemStack basicPreviousPageButton(){
        return skullGuiButtonItem("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMWZjMjYxMWZiYWJlNGU3OTkwNjJmNmI0NzBhYzVhZTcyN2UzMmVmMDBkMmIxMTVkMzg2NTZlMzQxYzEyODkzNiJ9fX0=", "&c&l←");
    }

    /**
     * Verify if the ItemStack of the block clicked in a GUI is part of it (not a player's item / custom item).
     * @param stack - Item stack to be verified.
     * @return Whether the ItemStack has GUI_ITEM namespacekey, and thus is part of the GUI.
     */
    public boolean isGuiItem(ItemStack stack) {

        if (stack == null) {

            return false;

        }
        if (!stack.hasItemMeta()) {

            return false;

        }

        ItemMeta meta = stack.getItemMeta();

        if (meta == null) {

            return false;

        }

        PersistentDataContainer persistentDataContainer = meta.getPersistentDataContainer();

        return persistentDataContainer.has(GUI_ITEM, PersistentDataType.STRING);

    }

    public boolean isPageButtonItem(ItemStack stack){
        if (stack == null) {
            return false;
        }
        if (!stack.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = stack.getItemMeta();

        if (meta == null) {
            return false;
        }

        PersistentDataContainer persistentDataContainer = meta.getPersistentDataContainer();

        return persistentDataContainer.has(BUTTON_NAMESPACE, PersistentDataType.STRING);
    }

    public static BasicGuiItems getInstance() {

        return instance;

    }


}
