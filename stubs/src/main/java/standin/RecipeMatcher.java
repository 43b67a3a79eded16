// Stand-in server for BackpackPlus: decides whether a 3x3 crafting grid matches a shaped recipe.
package standin;

import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;

public final class RecipeMatcher {

    private RecipeMatcher() {
    }

    /** grid9: row-major 3x3 grid, null or air for an empty slot. The shape may sit anywhere in the grid. */
    public static boolean matches(ShapedRecipe recipe, ItemStack[] grid9) {
        String[] shape = recipe.getShape();
        int width = 0;
        for (String row : shape) {
            width = Math.max(width, row.length());
        }
        for (int top = 0; top + shape.length <= 3; top++) {
            for (int left = 0; left + width <= 3; left++) {
                if (matchesAt(recipe.getChoiceMap(), shape, top, left, grid9)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesAt(Map<Character, RecipeChoice> choices, String[] shape, int top, int left,
                                     ItemStack[] grid9) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                int sr = r - top;
                int sc = c - left;
                char symbol = sr >= 0 && sr < shape.length && sc >= 0 && sc < shape[sr].length()
                        ? shape[sr].charAt(sc) : ' ';
                RecipeChoice choice = choices.get(symbol);
                ItemStack item = grid9[r * 3 + c];
                boolean empty = item == null || item.getType().isAir();
                if (choice == null ? !empty : empty || !choice.test(item)) {
                    return false;
                }
            }
        }
        return true;
    }
}
