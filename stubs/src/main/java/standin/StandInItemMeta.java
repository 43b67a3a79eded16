// Stand-in server for BackpackPlus: the one item meta kind (also a skull meta), serializable with its stack.
package standin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.profile.PlayerProfile;

public class StandInItemMeta implements SkullMeta, Serializable {

    private String displayName;
    private ArrayList<String> lore;
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Integer customModelData;
    private DataContainer data = new DataContainer();
    private StandInProfile profile;

    public boolean isEmpty() {
        return displayName == null && lore == null && enchants.isEmpty() && flags.isEmpty()
                && customModelData == null && data.isEmpty() && profile == null;
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) {
            return false;
        }
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchants.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags) {
            flags.remove(flag);
        }
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public void setOwnerProfile(PlayerProfile profile) {
        this.profile = profile == null ? null : StandInProfile.copyOf(profile);
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            copy.data = new DataContainer();
            copy.data.values.putAll(data.values);
            copy.profile = profile == null ? null : profile.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && enchants.equals(m.enchants) && flags.equals(m.flags)
                && Objects.equals(customModelData, m.customModelData) && data.equals(m.data)
                && Objects.equals(profile, m.profile);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, flags, customModelData, data, profile);
    }

    @Override
    public String toString() {
        return "ItemMeta{name=" + displayName + ", lore=" + lore + ", enchants=" + enchants + ", flags=" + flags
                + ", model=" + customModelData + ", data=" + data.values + ", profile=" + profile + "}";
    }

    /** The persistent data of one meta; values are kept in their primitive (serializable) form. */
    public static class DataContainer implements PersistentDataContainer, Serializable {

        private final LinkedHashMap<NamespacedKey, Object> values = new LinkedHashMap<>();

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            // Casts the value to the primitive class instead of calling type.toPrimitive as Bukkit
            // does, so a type whose complex and primitive classes differ fails with
            // ClassCastException.
            values.put(key, type.getPrimitiveType().cast(value));
        }

        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getPrimitiveType().isInstance(values.get(key));
        }

        @Override
        public boolean has(NamespacedKey key) {
            return values.containsKey(key);
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            // Skips type.fromPrimitive, which Bukkit calls: the stored value itself is returned,
            // and a value not of the complex class throws IllegalArgumentException.
            Object value = values.get(key);
            if (value != null && !type.getComplexType().isInstance(value)) {
                throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName()
                        + ") cannot store " + type.getPrimitiveType().getSimpleName());
            }
            return type.getComplexType().cast(value);
        }

        @Override
        public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
            C value = has(key, type) ? get(key, type) : null;
            return value != null ? value : defaultValue;
        }

        @Override
        public Set<NamespacedKey> getKeys() {
            return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(values.keySet()));
        }

        @Override
        public void remove(NamespacedKey key) {
            values.remove(key);
        }

        @Override
        public boolean isEmpty() {
            return values.isEmpty();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DataContainer c && values.equals(c.values);
        }

        @Override
        public int hashCode() {
            return values.hashCode();
        }
    }
}
