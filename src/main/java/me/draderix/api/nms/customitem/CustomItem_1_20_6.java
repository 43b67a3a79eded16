/*
 * Holds one Bukkit ItemStack plus a cached ItemMeta behind fluent setters that each return this.
 * Because getItemMeta yields a copy, every meta change is made on the cached object and then
 * pushed back with setItemMeta, keeping the stack from getStack current. Lookups like
 * hasNamespacedKey and getPersistentDataValue use the cached meta, not the stack. Glow is an
 * UNBREAKING enchantment paired with HIDE_ENCHANTS.
 */
package me.draderix.api.nms.customitem;

import java.util.Arrays;
import java.util.List;

import me.draderix.utils.item.BaseCustomItem;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class CustomItem_1_20_6 extends BaseCustomItem {

    /**
     * Set once in the constructor and never changed afterwards.
     */
    private final Material material;
    /**
     * Mirrors the stack's count only through setAmount, so direct changes to the returned stack
     * leave it stale.
     */
    private int amount;
    private final ItemStack stack;
    /**
     * The working meta, replaced by setItemMeta. The material must have item meta, since every
     * meta method uses it without a null check.
     */
    private ItemMeta meta;

    public CustomItem_1_20_6(Material material, int amount) {

        this.material = material;
        this.amount = amount;
        this.stack = new ItemStack(material, amount);
        // Fetched once here; each later change edits this copy and re-applies it to stack.
        this.meta = stack.getItemMeta();

    }

    /**
     * Equivalent to the two-argument constructor with an amount of 1.
     */
    public CustomItem_1_20_6(Material material) {

        this.material = material;
        this.amount = 1;
        this.stack = new ItemStack(material, amount);
        this.meta = stack.getItemMeta();

    }

    @Override
    public CustomItem_1_20_6 setItemMeta(ItemMeta meta) {

        // Adopts the caller's meta as the working copy, so subsequent setters extend it.
        this.meta = meta;
        stack.setItemMeta(meta);

        return this;

    }

    @Override
    public CustomItem_1_20_6 setDisplayName(String displayName) {

        this.meta.setDisplayName(displayName);
        // Re-applying the meta is required, or the stack would still show the previous name.
        stack.setItemMeta(meta);

        return this;

    }

    @Override
    public CustomItem_1_20_6 setLore(List<String> lore) {

        this.meta.setLore(lore);
        stack.setItemMeta(meta);

        return this;

    }

    @Override
    public CustomItem_1_20_6 setLore(String... lore) {

        // The varargs array is wrapped by Arrays.asList, so no arguments means an empty lore list.
        this.meta.setLore(Arrays.asList(lore));
        stack.setItemMeta(meta);

        return this;

    }

    @Override
    public CustomItem_1_20_6 setGlowing(boolean isGlow) {

        if (isGlow) {

            // UNBREAKING at level 1 with restrictions ignored gives the glint, and HIDE_ENCHANTS
            // hides its tooltip line.
            this.meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            this.meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        } else {

            // Disabling glow strips UNBREAKING and HIDE_ENCHANTS regardless of whether they came
            // from setGlowing or from addEnchantment and addItemFlag.
            this.meta.removeEnchant(Enchantment.UNBREAKING);
            this.meta.removeItemFlags(ItemFlag.HIDE_ENCHANTS);

        }

        stack.setItemMeta(meta);

        return this;

    }

    @Override
    public CustomItem_1_20_6 setNamespaceKey(NamespacedKey key, PersistentDataType type, Object value) {

        // Sets the value on the cached meta, then copies it to the stack. The GUI_ITEM tag on
        // blank panes is applied this way.
        meta.getPersistentDataContainer().set(key, type, value);
        stack.setItemMeta(meta);

        return this;

    }

    /**
     * Get the persistent data container of the item.
     * This is useful for getting data from NBT.
     *
     * @return PersistentDataContainer of the item
     */
    @Override
    public PersistentDataContainer getPersistentDataContainer() {

        // Returns the container of the cached meta. Direct edits on it appear on the stack only
        // after some setter writes the meta back.
        return this.meta.getPersistentDataContainer();

    }

    /**
     * Checks whether the item has a specific value within a namespace key container
     *
     * @param key  Namespace key
     * @param type Type of the value
     * @return Whether the item has a value withing the namespace key
     */
    @Override
    public boolean hasNamespacedKey(NamespacedKey key, PersistentDataType type) {

        return this.getPersistentDataContainer().has(key, type);

    }

    /**
     * Checks whether the item has any namespace key.
     *
     * @param key Namespace key
     * @return Whether the item has a namespace key
     */
    @Override
    public boolean hasNamespacedKey(NamespacedKey key) {

        // Matches a stored value under the key regardless of its data type.
        return this.getPersistentDataContainer().has(key);

    }

    /**
     * Get the data value present in the given persistent data container.
     *
     * @param key  Namespace key
     * @param type Type of the data
     * @return Data value
     */
    @Override
    public Object getPersistentDataValue(NamespacedKey key, PersistentDataType type) {

        return this.getPersistentDataContainer().get(key, type);

    }

    @Override
    public CustomItem_1_20_6 removePersistentDataValue(NamespacedKey key) {

        this.getPersistentDataContainer().remove(key);
        // Without this write-back the key would still be present on the stack.
        stack.setItemMeta(meta);

        return this;

    }

    @Override
    public CustomItem_1_20_6 addEnchantment(Enchantment enchantment, int level, boolean ignoreRestrictions) {

        this.meta.addEnchant(enchantment, level, ignoreRestrictions);
        stack.setItemMeta(meta);

        return this;

    }

    @Override
    public CustomItem_1_20_6 removeEnchantment(Enchantment enchantment) {

        this.meta.removeEnchant(enchantment);
        stack.setItemMeta(meta);

        return this;

    }

    @Override
    public CustomItem_1_20_6 addItemFlag(ItemFlag flag) {

        this.meta.addItemFlags(flag);
        stack.setItemMeta(meta);

        return this;

    }

    @Override
    public CustomItem_1_20_6 removeItemFlag(ItemFlag flag) {

        this.meta.removeItemFlags(flag);
        stack.setItemMeta(meta);

        return this;

    }

    @Override
    public CustomItem_1_20_6 removeItemFlags(ItemFlag... flags) {

        this.meta.removeItemFlags(flags);
        stack.setItemMeta(meta);

        return this;

    }

    @Override
    public CustomItem_1_20_6 addItemFlags(ItemFlag... flags) {

        this.meta.addItemFlags(flags);
        stack.setItemMeta(meta);

        return this;

    }

    @Override
    public CustomItem_1_20_6 setCustomModelId(int modelId) {

        this.meta.setCustomModelData(modelId);
        stack.setItemMeta(meta);

        return this;

    }

    @Override
    public CustomItem_1_20_6 setAmount(int amount) {

        this.amount = amount;
        // Count is a stack property, not meta, so setAmount sets it directly and updates the field
        // to match.
        stack.setAmount(amount);

        return this;

    }

    @Override
    public Material getMaterial() {

        return material;

    }

    @Override
    public int getAmount() {

        return this.amount;

    }

    @Override
    public ItemStack getStack() {

        // Hands out the live stack, so any later setter calls alter that same ItemStack.
        return this.stack;

    }

    @Override
    public ItemMeta getMeta() {

        // Returns the working meta. Edits to it take effect on the stack only once a setter
        // re-applies it.
        return this.meta;

    }

}
