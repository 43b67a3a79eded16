// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.enchantments;

import java.io.Serializable;

import org.bukkit.NamespacedKey;

public class Enchantment implements Serializable {

    /**
     * This is the only enchantment this stub defines, while Bukkit declares many more constants.
     */
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);
    /** The pre-1.20.5 name of the same enchantment. */
    public static final Enchantment DURABILITY = UNBREAKING;

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) {
        this.key = new NamespacedKey(NamespacedKey.MINECRAFT, key);
        this.maxLevel = maxLevel;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public int getStartLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Enchantment e && key.equals(e.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
