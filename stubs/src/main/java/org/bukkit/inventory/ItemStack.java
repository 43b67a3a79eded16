// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class ItemStack implements Cloneable, Serializable {

    private Material type;
    private int amount;
    /** null while the stack has no (non-empty) meta. */
    private StandInItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount);
        setItemMeta(stack.meta);
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null && !type.isAir();
    }

    /** A copy of this stack's meta; null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta == null ? new StandInItemMeta() : meta.clone();
    }

    /** Stores a copy of the meta (null clears it). */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null || ((StandInItemMeta) itemMeta).isEmpty() ? null : ((StandInItemMeta) itemMeta).clone();
        return true;
    }

    /** Same type and meta, any amount. */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && (stack == this || type == stack.type && Objects.equals(meta, stack.meta));
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && amount == s.amount && isSimilar(s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }
}
