// Stand-in for the Bukkit API (org.bukkit.inventory.ShapedRecipe), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    /** Every symbol of the shape; null means the slot stays empty. */
    private Map<Character, RecipeChoice> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapedRecipe shape(String... shape) {
        Map<Character, RecipeChoice> kept = new LinkedHashMap<>();
        for (String row : shape) {
            for (char c : row.toCharArray()) {
                if (c != ' ') {
                    kept.put(c, ingredients.get(c));
                }
            }
        }
        rows = shape.clone();
        ingredients = kept;
        return this;
    }

    /** Air leaves the symbol's slot empty. */
    public ShapedRecipe setIngredient(char key, Material ingredient) {
        return setIngredient(key, ingredient.isAir() ? null : new RecipeChoice.MaterialChoice(ingredient));
    }

    public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) {
        if (!ingredients.containsKey(key)) {
            throw new IllegalArgumentException("Symbol does not appear in the shape:" + key);
        }
        ingredients.put(key, ingredient);
        return this;
    }

    /** Copies of the ingredient stacks by symbol; null for an empty slot. */
    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> map = new HashMap<>();
        ingredients.forEach((c, choice) -> map.put(c, choice == null ? null : choice.getItemStack()));
        return map;
    }

    public Map<Character, RecipeChoice> getChoiceMap() {
        return new HashMap<>(ingredients);
    }

    public String[] getShape() {
        return rows.clone();
    }

    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
