/*
 * Keeps the settings of one backpack tier and manages the editing and registration of its crafting
 * recipe. Each constructor stores the values, builds a 27-slot edit page with a 3x3 grid, and then
 * copies the stored recipe into that grid. initialize() builds the backpack item and registers a
 * shaped recipe from the crafting map. The page's cancel button puts the grid back to the saved
 * recipe, and its confirm button calls updateRecipe(), which rebuilds the map and recipe from the
 * grid, registers the recipe again and writes it to the config. oldCraftingItems holds the last
 * saved grid; both buttons compare against it.
 */
package pl.draderix.backpackplus.settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import me.draderix.api.gui.Page;
import me.draderix.api.gui.basic.BasicGuiItems;
import me.draderix.api.gui.basic.GlassColors;
import me.draderix.api.gui.button.Button;
import me.draderix.api.gui.button.ButtonActionKey;
import me.draderix.utils.ItemUtils;
import me.draderix.utils.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;

import pl.draderix.backpackplus.BackpackPlus;
import pl.draderix.backpackplus.crafting.CraftingManager;
import pl.draderix.backpackplus.inventoryholders.ChangeCraftingInventoryHolder;
import pl.draderix.backpackplus.items.BackpacksItems;
import pl.draderix.backpackplus.language.LanguageManager;

/**
 * Each instance describes one tier and owns that tier's recipe key and edit page, so two instances
 * with the same tier share one recipe key.
 */
@SuppressWarnings("rawtypes")
public class BackpackSettings {

    /**
     * Used in the recipe key, in the edit page's inventory holder and in the config path that the
     * recipe is saved under.
     */
    private final int tier;

    private final String displayName;
    private final String guiTitle;

    private final int modelId;

    private final String skullHash;

    private final int size;

    private final boolean isSkull;

    /**
     * Maps a shape symbol to either an encoded item string or a material name; updateRecipe writes
     * the symbols '1' to '9', matching the recipe shape rows "123", "456", "789".
     */
    private final HashMap<Character, String> crafting;

    private final boolean canBeCrafted;

    /**
     * Grid slot number to the item saved for that slot, with AIR for an empty slot; the cancel and
     * confirm buttons compare the live grid against it to detect changes.
     */
    private final HashMap<Integer, ItemStack> oldCraftingItems;

    /**
     * Constructors that take no permission arguments leave both permissions as empty strings.
     */
    private String craftPermission = "";
    private String usePermission = "";

    /**
     * Stays null until initialize() runs; updateRecipe uses it as the recipe result, so
     * initialize() has to come first.
     */
    private ItemStack backpackStack;

    private Page editCraftingPage;

    /**
     * Built from the tier, for example tier 3 gives "backpackT3Recipe".
     */
    private final NamespacedKey recipeKey;

    /**
     * Matches keys built like recipeKey in either case, for example both "backpackT3Recipe" and
     * "backpackt3recipe".
     */
    public static final Pattern VALID_RECIPE_KEY = Pattern.compile("^backpackT\\d+Recipe$", Pattern.CASE_INSENSITIVE);

    /**
     * The 3x3 grid in a 27-slot, 9-wide page: columns 3 to 5 of rows 0 to 2, listed row by row, so
     * list index n is shape symbol n+1.
     */
    public static final List<Integer> CRAFTING_GRID = Arrays.asList(3, 4, 5, 12, 13, 14, 21, 22, 23);

    /**
     * createEditInventory must run before loadGridCrafting, because loading writes items into the
     * page it creates.
     */
    public BackpackSettings(int tier, String displayName, String guiTitle, int modelId, String skullHash, int size, HashMap<Character, String> crafting, boolean isSkull, boolean canBeCrafted) {
        this.tier = tier;
        this.displayName = displayName;
        this.guiTitle = guiTitle;
        this.modelId = modelId;
        this.skullHash = skullHash;
        this.size = size;
        this.crafting = crafting;
        this.oldCraftingItems = new HashMap<>();
        this.recipeKey = new NamespacedKey(BackpackPlus.getInstance(), "backpackT" + tier + "Recipe");
        this.isSkull = isSkull;
        this.canBeCrafted = canBeCrafted;
        createEditInventory();
        loadGridCrafting();
    }

    /**
     * Without a separate GUI title, the display name is used as the title.
     */
    public BackpackSettings(int tier, String displayName, int modelId, String skullHash, int size, HashMap<Character, String> crafting, boolean isSkull, boolean canBeCrafted) {
        this.tier = tier;
        this.displayName = displayName;
        this.modelId = modelId;
        this.skullHash = skullHash;
        this.size = size;
        this.guiTitle = displayName;
        this.crafting = crafting;
        this.oldCraftingItems = new HashMap<>();
        this.recipeKey = new NamespacedKey(BackpackPlus.getInstance(), "backpackT" + tier + "Recipe");
        this.isSkull = isSkull;
        this.canBeCrafted = canBeCrafted;
        createEditInventory();
        loadGridCrafting();
    }

    /**
     * Same as the first constructor, but also sets the craft and use permissions instead of
     * leaving them empty.
     */
    public BackpackSettings(int tier, String displayName, String guiTitle, int modelId, String skullHash, int size, HashMap<Character, String> crafting, boolean isSkull, String craftPermission, String usePermission, boolean canBeCrafted) {
        this.tier = tier;
        this.displayName = displayName;
        this.guiTitle = guiTitle;
        this.modelId = modelId;
        this.skullHash = skullHash;
        this.size = size;
        this.crafting = crafting;
        this.oldCraftingItems = new HashMap<>();
        this.recipeKey = new NamespacedKey(BackpackPlus.getInstance(), "backpackT" + tier + "Recipe");
        this.craftPermission = craftPermission;
        this.usePermission = usePermission;
        this.isSkull = isSkull;
        this.canBeCrafted = canBeCrafted;
        createEditInventory();
        loadGridCrafting();
    }

    public BackpackSettings(int tier, String displayName, int modelId, String skullHash, int size, HashMap<Character, String> crafting, boolean isSkull, String craftPermission, String usePermission, boolean canBeCrafted) {
        this.tier = tier;
        this.displayName = displayName;
        this.modelId = modelId;
        this.skullHash = skullHash;
        this.size = size;
        this.guiTitle = displayName;
        this.crafting = crafting;
        this.oldCraftingItems = new HashMap<>();
        this.recipeKey = new NamespacedKey(BackpackPlus.getInstance(), "backpackT" + tier + "Recipe");
        this.isSkull = isSkull;
        this.usePermission = usePermission;
        this.craftPermission = craftPermission;
        this.canBeCrafted = canBeCrafted;
        createEditInventory();
        loadGridCrafting();
    }

    /**
     * Builds the edit page with the title from Settings.CRAFTING_EDIT_GUI, with %crafting%
     * replaced by the display name. Cancel sits in slot 10 and confirm in slot 16, and every other
     * non-grid slot that is still empty gets a gray pane, so only the nine grid slots stay free
     * for items.
     */
    private void createEditInventory() {
        String title = Settings.CRAFTING_EDIT_GUI;
        title = title.replace("%crafting%", this.displayName);

        this.editCraftingPage = new Page(new ChangeCraftingInventoryHolder(this.tier), 0, 27, Text.setColour(title));

        // Cancel closes the editor, hands back changed grid items, and reloads the saved recipe
        // into the grid.
        Button cancelButton = new Button(this.editCraftingPage, CANCEL_BUTTON_KEY, BasicGuiItems.getInstance().createBlankStainedGlassPane(GlassColors.Red, Text.setColour("#b80000&lCancel"), false), ClickType.LEFT) {
            @Override
            public void onButtonClick(Page page, Player player, Event event) {
                // Removes the player from the crafting manager's editors before the inventory is
                // closed.
                CraftingManager.getInstance().removeCraftingEditor(player.getUniqueId());
                getOnClickSound().setPitch(1);
                getOnClickSound().playSound(player);
                player.closeInventory();
                Inventory inv = editCraftingPage.getInventory();

                for (int slot : CRAFTING_GRID) {
                    ItemStack invSlotStack = inv.getItem(slot);
                    if (invSlotStack != null && invSlotStack.getType() != Material.AIR) {
                        ItemStack oldSlotStack = oldCraftingItems.get(slot);
                        // An item equal to the saved one is part of the recipe and is not handed
                        // back.
                        if (invSlotStack.equals(oldSlotStack)) {
                            continue;
                        }
                        if (!Settings.RETURNS_ITEMS_ON_CLOSE) {
                            continue;
                        }
                        ItemStack returnStack = invSlotStack.clone();
                        // Worked example: a stack of 5 gives back 4, while a single item gives
                        // back 1.
                        returnStack.setAmount(invSlotStack.getAmount() - (invSlotStack.getAmount() > 1 ? 1 : 0)); // One item of a larger stack is not returned
                        // firstEmpty() returning -1 means the player's inventory has no free slot,
                        // so the items are dropped at the player's feet instead.
                        if (player.getInventory().firstEmpty() == -1) {
                            player.getWorld().dropItem(player.getLocation(), returnStack);
                        } else {
                            player.getInventory().addItem(returnStack);
                        }
                    }
                }
                // Overwrites the grid slots with the saved recipe, so the page shows that recipe
                // the next time it is opened.
                loadGridCrafting();
                player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("backpack-crafting-change-cancelled")));
            }
        };
        this.editCraftingPage.setItem(10, cancelButton.getButtonIcon(), (i, itemStack) -> editCraftingPage.addButton(i, cancelButton));

        Button acceptButton = new Button(this.editCraftingPage, ACCEPT_BUTTON_KEY, BasicGuiItems.getInstance().createBlankStainedGlassPane(GlassColors.Lime, Text.setColour("#008b02&lConfirm"), false), ClickType.LEFT) {
            @Override
            public void onButtonClick(Page page, Player player, Event event) {
                // Confirm counts the changed and empty slots, trims each stack to one item, and
                // saves the grid only when it is non-empty and differs from the saved recipe.
                CraftingManager.getInstance().removeCraftingEditor(player.getUniqueId());
                getOnClickSound().setPitch(1);
                getOnClickSound().playSound(player);
                player.closeInventory();
                int totalChanges = 0;
                int airSlots = 0;
                Inventory inv = editCraftingPage.getInventory();
                for (int slot : CRAFTING_GRID) {
                    ItemStack gridStack = inv.getItem(slot);
                    if (gridStack == null || gridStack.getType() == Material.AIR) {
                        airSlots++;
                    }
                    // A null slot and a missing saved entry both count as AIR. ItemStack.equals
                    // also compares amounts, so a saved single diamond against a grid stack of 3
                    // diamonds counts as a change, because the counting happens before the stack
                    // is trimmed.
                    if (!oldCraftingItems.getOrDefault(slot, new ItemStack(Material.AIR)).equals(gridStack == null ? new ItemStack(Material.AIR) : gridStack)) {
                        totalChanges++;
                    }
                    // A null slot or a single item needs no trimming; an AIR-typed item is not
                    // skipped here.
                    if (gridStack == null || gridStack.getAmount() == 1) {
                        continue;
                    }
                    // Only one item stays in the slot, the rest goes back to the player
                    ItemStack clonedGridStack = gridStack.clone();
                    // The clone takes amount-1 items and the grid keeps 1, for example 4 returned
                    // and 1 left from a stack of 5.
                    clonedGridStack.setAmount(gridStack.getAmount() - 1);
                    gridStack.setAmount(1);
                    if (player.getInventory().firstEmpty() == -1) {
                        player.getWorld().dropItem(player.getLocation(), clonedGridStack);
                    } else {
                        player.getInventory().addItem(clonedGridStack);
                    }
                }
                // Both checks run after the whole grid is scanned, so any surplus items have
                // already been returned even when the change is rejected.
                if (totalChanges == 0 || airSlots == 9) {
                    // 9 air slots means the whole grid is empty.
                    // Crafting recipe cannot be without at least one item
                    player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("backpack-crafting-cannot-change")));
                    loadGridCrafting(); // Restore the grid to the saved recipe
                    return;
                }
                // Builds the recipe from the now-trimmed grid.
                updateRecipe();
                player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("backpack-crafting-change")));
            }
        };
        this.editCraftingPage.setItem(16, acceptButton.getButtonIcon(), (i, itemStack) -> editCraftingPage.addButton(i, acceptButton));

        // Filling empty slots outside the grid with gray panes
        for (int i = 0; i < this.editCraftingPage.getSize(); i++) {
            if (CRAFTING_GRID.contains(i)) {
                continue;
            }
            Inventory inv = this.editCraftingPage.getInventory();
            if (inv.getItem(i) == null) {
                inv.setItem(i, BasicGuiItems.getInstance().createBlankStainedGlassPane(GlassColors.Gray, false));
            }
        }
    }

    /**
     * Fills the grid from the crafting map. Each entry's slot comes from its position in the map's
     * iteration order, not from its key. The first entry goes to slot 3, the second to slot 4, and
     * so on. More than nine entries would run past CRAFTING_GRID and throw.
     */
    private void loadGridCrafting() {
        if (!this.isCanBeCrafted()) {
            return;
        }
        // AtomicInteger stands in for a counter that the lambda can increment, which a plain local
        // int does not allow.
        AtomicInteger slotIndex = new AtomicInteger(0);
        this.crafting.forEach((key, value) -> {
            int slotId = CRAFTING_GRID.get(slotIndex.get());
            try {
                // A value is first decoded as an encoded item, and only when that gives no item is
                // it read as a material name in upper case.
                ItemUtils.DecodingResult decodingResult = ItemUtils.decodeItemStack(value);
                if (decodingResult.getItemStack() == null) {
                    Material material = Material.getMaterial(value.toUpperCase());
                    if (material != null) {
                        ItemStack stack = new ItemStack(material);
                        this.editCraftingPage.getInventory().setItem(slotId, stack);
                        this.oldCraftingItems.put(slotId, stack);
                    } else {
                        // An unknown material name leaves the slot untouched but records AIR as
                        // its saved item.
                        this.oldCraftingItems.put(slotId, new ItemStack(Material.AIR));
                    }
                } else {
                    this.editCraftingPage.getInventory().setItem(slotId, decodingResult.getItemStack());
                    this.oldCraftingItems.put(slotId, decodingResult.getItemStack());
                }
            } catch (IllegalArgumentException e) {
                // A decoding failure is logged and that entry's slot is skipped, while the
                // position counter still moves on.
                BackpackPlus.getInstance().getLogger().warning(e.getLocalizedMessage());
            }
            slotIndex.getAndIncrement();
        });
    }

    @SuppressWarnings("All")
    public void initialize() {
        if (this.isSkull) {
            this.backpackStack = BackpacksItems.getInstance().backpackItemStack(this.displayName, this.tier, this.skullHash);
        } else {
            // If Settings.BACKPACK_MATERIAL names no known material, the item falls back to
            // BROWN_DYE.
            Material material = Material.getMaterial(Settings.BACKPACK_MATERIAL);
            this.backpackStack = BackpacksItems.getInstance().backpackItemStack(this.displayName, this.tier, this.modelId,
                    material == null ? Material.BROWN_DYE : material);
        }

        if (!isCanBeCrafted()) {
            return;
        }

        CraftingManager craftingManager = CraftingManager.getInstance();

        ShapedRecipe recipe = new ShapedRecipe(this.recipeKey, this.backpackStack);
        List<ItemStack> craftingList = new ArrayList<>();

        // The nine shape symbols are the characters '1' to '9', so crafting map keys must use
        // those characters to take part in the recipe.
        recipe.shape("123", "456", "789");

        this.crafting.forEach((key, value) -> {
            try {
                ItemUtils.DecodingResult decodingResult = ItemUtils.decodeItemStack(value);
                if (decodingResult.getItemStack() == null) {
                    Material craftMaterial = Material.getMaterial(value.toUpperCase());
                    if (craftMaterial != null) {
                        // Plain materials match any item of that type.
                        recipe.setIngredient(key, craftMaterial);
                        craftingList.add(new ItemStack(craftMaterial));
                    } else {
                        recipe.setIngredient(key, Material.AIR);
                        craftingList.add(new ItemStack(Material.AIR));
                    }
                } else {
                    // Decoded items go in as ExactChoice, so only an identical item matches that
                    // ingredient.
                    recipe.setIngredient(key, new RecipeChoice.ExactChoice(decodingResult.getItemStack()));
                    craftingList.add(decodingResult.getItemStack());
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from decoding or from setIngredient, which Bukkit
                // throws for a symbol missing from the shape, is logged and that entry left out.
                BackpackPlus.getInstance().getLogger().warning(e.getLocalizedMessage());
            }

        });
        // The ingredient list is stored under the recipe key in the map's iteration order, next to
        // the recipe itself.
        craftingManager.backpackCraftingRecipes.put(this.recipeKey, craftingList);
        craftingManager.addRecipe(this.recipeKey, recipe);
    }

    @SuppressWarnings("All")
    void updateRecipe() {
        if (!isCanBeCrafted()) {
            return;
        }
        Inventory inventory = this.editCraftingPage.getInventory();
        ShapedRecipe recipe = new ShapedRecipe(this.recipeKey, this.backpackStack);
        List<ItemStack> craftingList = new ArrayList<>();
        recipe.shape("123", "456", "789");

        int slotIndex = 1;
        for (int slot : CRAFTING_GRID) {
            // Character.forDigit turns grid positions 1 to 9 into the symbols '1' to '9' used in
            // the shape.
            char shapeKey = Character.forDigit(slotIndex, 10);
            ItemStack stack = inventory.getItem(slot);
            if (stack == null) {
                recipe.setIngredient(shapeKey, Material.AIR);
                this.crafting.put(shapeKey, Material.AIR.name());
                craftingList.add(new ItemStack(Material.AIR));
                // Storing AIR keeps oldCraftingItems in line with the new recipe for the next
                // cancel or confirm.
                this.oldCraftingItems.put(slot, new ItemStack(Material.AIR));
                slotIndex++;
                continue;
            }
            stack.setAmount(1);
            // Only items with a custom display name are matched exactly and saved in encoded form;
            // all other items are reduced to their material.
            if (stack.hasItemMeta() && stack.getItemMeta() != null && stack.getItemMeta().hasDisplayName()) {
                recipe.setIngredient(shapeKey, new RecipeChoice.ExactChoice(stack));
                ItemUtils.EncodingResult encodedStack = ItemUtils.encodeItemStack(stack);
                if (encodedStack.getEncodedString() != null) {
                    this.crafting.put(shapeKey, encodedStack.getEncodedString());
                } else {
                    BackpackPlus.getInstance().getLogger().warning(encodedStack.getErrorMessage());
                }
            } else {
                recipe.setIngredient(shapeKey, stack.getType());
                this.crafting.put(shapeKey, stack.getType().name());
            }
            craftingList.add(stack);
            // The saved grid now holds the confirmed items, so later edits are compared against
            // this recipe.
            this.oldCraftingItems.put(slot, stack);
            slotIndex++;
        }

        CraftingManager.getInstance().backpackCraftingRecipes.put(this.recipeKey, craftingList);
        CraftingManager.getInstance().addRecipe(this.recipeKey, recipe);

        // Saving follows registration, so the config receives the crafting map after this loop has
        // changed it.
        saveCraftingToConfig();

        if (Bukkit.getOnlinePlayers().isEmpty()) {
            return;
        }
        // Discovering the recipe puts it into each online player's recipe book.
        Bukkit.getOnlinePlayers().forEach(player -> player.discoverRecipe(this.recipeKey));
    }

    /**
     * Writes each crafting entry under "backpack-tiers.<tier>.crafting.<symbol>", for example tier
     * 2 with symbol '5' gives "backpack-tiers.2.crafting.5", then saves the config file.
     */
    private void saveCraftingToConfig() {
        FileConfiguration config = BackpackPlus.getInstance().getConfig();
        String path = "backpack-tiers." + this.tier + ".crafting.";
        this.crafting.forEach((index, value) -> config.set(path + index, value));
        BackpackPlus.getInstance().saveConfig();
    }

    public int getTier() {
        return tier;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGuiTitle() {
        return guiTitle;
    }

    public int getModelId() {
        return modelId;
    }

    public String getSkullHash() {
        return skullHash;
    }

    public int getSize() {
        return size;
    }

    public boolean isSkull() {
        return isSkull;
    }

    /**
     * Returns the map itself, so changes made by callers also change what loadGridCrafting,
     * initialize and the config save read.
     */
    public HashMap<Character, String> getCrafting() {
        return crafting;
    }

    public boolean isCanBeCrafted() {
        return canBeCrafted;
    }

    /**
     * Returns the live map that the edit buttons compare against.
     */
    public HashMap<Integer, ItemStack> getOldCraftingItems() {
        return oldCraftingItems;
    }

    public String getCraftPermission() {
        return craftPermission;
    }

    public String getUsePermission() {
        return usePermission;
    }

    /**
     * Null until initialize() has run.
     */
    public ItemStack getBackpackStack() {
        return backpackStack;
    }

    public NamespacedKey getRecipeKey() {
        return recipeKey;
    }

    public void setCraftPermission(String craftPermission) {
        this.craftPermission = craftPermission;
    }

    public void setUsePermission(String usePermission) {
        this.usePermission = usePermission;
    }

    public Page getEditCraftingPage() {
        return editCraftingPage;
    }

    /**
     * Identifies the edit page's cancel and confirm buttons.
     */
    public static final ButtonActionKey CANCEL_BUTTON_KEY = new ButtonActionKey("cancel_button");
    public static final ButtonActionKey ACCEPT_BUTTON_KEY = new ButtonActionKey("accept_button");
}
