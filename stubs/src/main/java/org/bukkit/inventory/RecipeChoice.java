// Stand-in for the Bukkit API (org.bukkit.inventory.RecipeChoice), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.inventory;

import java.util.function.Predicate;

import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack> {

    ItemStack getItemStack();

    /** Any stack of the material. */
    class MaterialChoice implements RecipeChoice {

        private final Material material;

        /**
         * One material only, unlike Bukkit's MaterialChoice, which also accepts several.
         */
        public MaterialChoice(Material material) {
            if (material.isAir()) {
                throw new IllegalArgumentException("Cannot have empty/air choice");
            }
            this.material = material;
        }

        @Override
        public ItemStack getItemStack() {
            return new ItemStack(material);
        }

        @Override
        public boolean test(ItemStack item) {
            // A null stack gives false here, while Bukkit's test reads the type without a null
            // check.
            return item != null && item.getType() == material;
        }
    }

    /** A stack similar to the given one (amount ignored). */
    class ExactChoice implements RecipeChoice {

        private final ItemStack item;

        public ExactChoice(ItemStack item) {
            if (item.getType().isAir()) {
                throw new IllegalArgumentException("Cannot have empty/air choice");
            }
            this.item = item.clone();
        }

        @Override
        public ItemStack getItemStack() {
            return item.clone();
        }

        @Override
        public boolean test(ItemStack stack) {
            return item.isSimilar(stack);
        }
    }
}
