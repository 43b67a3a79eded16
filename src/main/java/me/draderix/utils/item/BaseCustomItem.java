/*
 * An abstract fluent item builder: its setters return the builder so calls can be chained, and
 * subclasses hold the stack and meta. The three persistent-data queries are implemented here on
 * top of getPersistentDataContainer.
 */
package me.draderix.utils.item;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public abstract class BaseCustomItem {

	public abstract BaseCustomItem setItemMeta(ItemMeta itemMeta);

	public abstract BaseCustomItem setDisplayName(String displayName);

	public abstract BaseCustomItem setLore(List<String> lore);

	public abstract BaseCustomItem setLore(String... lore);

	public abstract BaseCustomItem setGlowing(boolean glow);

	/**
	 * The raw PersistentDataType leaves matching the value's type to the implementation.
	 */
	public abstract BaseCustomItem setNamespaceKey(NamespacedKey key, PersistentDataType persistentDataType, Object value);

	public abstract PersistentDataContainer getPersistentDataContainer();

	/**
	 * Unlike the one-argument overload, this also requires the stored value to fit the given type.
	 */
	public boolean hasNamespacedKey(NamespacedKey key, PersistentDataType persistentDataType) {
		return getPersistentDataContainer().has(key, persistentDataType);
	}

	public boolean hasNamespacedKey(NamespacedKey key) {
		return getPersistentDataContainer().has(key);
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public Object getPersistentDataValue(NamespacedKey key, PersistentDataType persistentDataType) {
		return getPersistentDataContainer().get(key, persistentDataType);
	}

	public abstract BaseCustomItem removePersistentDataValue(NamespacedKey key);

	public abstract BaseCustomItem addEnchantment(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

	public abstract BaseCustomItem removeEnchantment(Enchantment enchantment);

	public abstract BaseCustomItem addItemFlag(ItemFlag itemFlag);

	public abstract BaseCustomItem removeItemFlag(ItemFlag itemFlag);

	public abstract BaseCustomItem removeItemFlags(ItemFlag... itemFlags);

	public abstract BaseCustomItem addItemFlags(ItemFlag... itemFlags);

	public abstract BaseCustomItem setCustomModelId(int customModelId);

	public abstract BaseCustomItem setAmount(int amount);

	public abstract ItemStack getStack();

	public abstract ItemMeta getMeta();

	public abstract int getAmount();

	public abstract Material getMaterial();

}
