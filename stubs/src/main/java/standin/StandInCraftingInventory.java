// Stand-in server for BackpackPlus: a crafting table (slot 0 result, 1..9 the 3x3 matrix) and its matched recipe.
package standin;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class StandInCraftingInventory extends StandInInventory implements CraftingInventory {

    private Recipe recipe;

    public StandInCraftingInventory(InventoryHolder holder) {
        super(holder, 10, "Crafting");
    }

    @Override
    public ItemStack getResult() {
        return getItem(0);
    }

    @Override
    public void setResult(ItemStack newResult) {
        setItem(0, newResult);
    }

    @Override
    public void setMatrix(ItemStack[] contents) {
        for (int i = 0; i < 9; i++) {
            setItem(i + 1, i < contents.length ? contents[i] : null);
        }
    }

    /**
     * Gives only what setRecipe stored; a server works the recipe out from the matrix.
     */
    @Override
    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }
}
