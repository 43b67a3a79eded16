package pl.draderix.backpackplus.backpackcontent;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import me.draderix.api.gui.GUI;
import me.draderix.api.gui.Page;
import me.draderix.api.gui.basic.BasicGuiItems;
import me.draderix.api.gui.basic.GlassColors;
import me.draderix.utils.ItemUtils;
import me.draderix.utils.Utils;
import me.draderix.utils.text.BaseText;
import me.draderix.utils.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import pl.draderix.backpackplus.BackpackPlus;
import pl.draderix.backpackplus.backpackcontent.json.BackpackJson;
import pl.draderix.backpackplus.backpackcontent.json.BackpackJsonContent;
import pl.draderix.backpackplus.backpackcontent.json.BackpackJsonPage;
import pl.draderix.backpackplus.interfaces.Callback;
import pl.draderix.backpackplus.inventoryholders.BackpackInventoryHolder;
import pl.draderix.backpackplus.settings.Settings;

/**
 * Represents a backpack GUI.
 * <p>
 * When creating a new backpack GUI, a callback is used instead of a direct method call
 * returning a backpack GUI object. This is because the creation of the GUI is done asynchronously.
 * <p>
 * The BackpackGUI is a modified version of the standard GUI, allowing support for
 * Multi Page usage, including handling of Loading and Converting GUI from and to
 * different formats.
 */
public class BackpackGUI extends GUI {

    private final int capacity;
    private final String guiTitle;
    private final UUID backpackUniqueId;
    private final Logger logger;

    /**
     * Creates a new BackpackGUI.
     *
     * @param capacity         How much space is allowed for each backpack.
     * @param backpackUniqueId Unique UUID representing each backpack.
     * @param guiTitle         Title of the GUI.
     * @param callback         A callback to be executed after the GUI pages have been created.
     */
    public BackpackGUI(int capacity, UUID backpackUniqueId, String guiTitle, Callback callback) {
        // Pages, overfill panes and buttons are built on an asynchronous scheduler thread. The
        // callback then runs on that same thread, not the server thread.
        this.capacity = capacity;
        this.backpackUniqueId = backpackUniqueId;
        this.guiTitle = guiTitle;
        this.logger = BackpackPlus.getInstance().getLogger();
        this.setMaxCapacity(capacity);
        Bukkit.getScheduler().runTaskAsynchronously(BackpackPlus.getInstance(), () -> {
            createEmptyPages();

            // Black is used when the configured name is not a GlassColors constant. valueOf is
            // case-sensitive, and a null name throws NullPointerException, which this catch does
            // not handle.
            GlassColors fillOverfillColor = GlassColors.Black;
            try {
                fillOverfillColor = GlassColors.valueOf(Settings.COLOUR_OVERFILL_SLOTS);
            } catch (IllegalArgumentException ex) {
                logger.warning("Invalid Color Name provided: " + Settings.COLOUR_OVERFILL_SLOTS + " on: Gui.colour-overfill-slots");
            }
            // Overfill panes are placed before the buttons are added.
            fillInTheExcess(BasicGuiItems.getInstance().createBlankStainedGlassPane(fillOverfillColor, Settings.COLOUR_OVERFILL_SLOTS_GLOW));

            GlassColors fillColorButtons = GlassColors.Black;
            try {
                fillColorButtons = GlassColors.valueOf(Settings.FILLING_COLOR_BUTTONS);
            } catch (IllegalArgumentException ex) {
                logger.warning("Invalid Color Name provided: " + Settings.FILLING_COLOR_BUTTONS + " on: Gui.filling-color-buttons");
            }

            addButtonsIfNeed(fillColorButtons, Settings.FILLING_COLOR_BUTTONS_GLOW, Sound.ITEM_ARMOR_EQUIP_LEATHER, Sound.ITEM_ARMOR_EQUIP_ELYTRA);
            callback.execute(this);
        });
    }

    private void createEmptyPages() {
        // Each page's holder records its page index, the backpack id and this GUI.
        createPages(this.capacity, this.guiTitle, (index, requirePageSize, pageTitle) -> {
            Page page = new Page(new BackpackInventoryHolder(index, backpackUniqueId, this), index, requirePageSize, Text.setColour(pageTitle));
            setPage(page);
        });
    }

    /**
     * Loads the backpack's contents from a {@link BackpackJson} object.
     *
     * @param backpackJson The {@link BackpackJson} object containing the backpack's contents.
     * @param callback     A callback to be executed after the backpack's contents have been loaded.
     */
    public void loadFromJson(BackpackJson backpackJson, Callback callback) {
        // A null result tells Backpack that loading failed, and Backpack then rebuilds the content
        // from the pages as they stand.
        if (backpackJson == null) {
            callback.execute(null);
            return;
        }

        if (pages.isEmpty()) {
            callback.execute(null);
            return;
        }

        Bukkit.getScheduler().runTaskAsynchronously(BackpackPlus.getInstance(), () -> {
            // Entries that fail to decode, decode to nothing or name a missing page are skipped.
            // An IllegalArgumentException is logged and only that entry is lost; other exceptions
            // end the task.
            for (BackpackJsonPage jPage : backpackJson.pages()) {
                for (BackpackJsonContent jContent : jPage.contents()) {
                    try {
                        ItemUtils.DecodingResult decodingResult = ItemUtils.decodeItemStack(jContent.content());
                        if (decodingResult.getErrorMessage() != null) {
                            logger.warning(decodingResult.getErrorMessage());
                            continue;
                        }
                        if (decodingResult.getItemStack() == null) {
                            continue;
                        }

                        ItemStack stack = decodingResult.getItemStack();

                        Page page = getPage(jPage.index());
                        if (page != null) {
                            // Stored slot numbers are used as-is and replace whatever the slot
                            // holds, including a pane or button placed at construction.
                            page.getInventory().setItem(jContent.slot(), stack);
                        } else {
                            continue;
                        }
                    } catch (IllegalArgumentException e) {
                        logger.warning(e.getLocalizedMessage());
                    }
                }
            }
            // The content is re-encoded with the stored tier and size, not the current settings.
            // Entries skipped above do not appear in the result, so they drop out of the content
            // the caller keeps.
            convertPagesToJson(backpackJson.tier(), backpackJson.size(), callback);
        });
    }

    /**
     * Converts the backpack's contents to a {@link BackpackJson} object and
     * executes a callback with the JSON string.
     *
     * @param tier     The tier of the backpack.
     * @param size     The size of the backpack.
     * @param callback A callback to be executed after the backpack's contents have been converted.
     */
    public void convertPagesToJson(int tier, int size, Callback callback) {
        // Runs on the caller's thread and invokes the callback before returning. GUI items and
        // page buttons are never written, and a page with no items still appears with an empty
        // list.
        Gson gson = new Gson();
        List<BackpackJsonPage> jPages = new ArrayList<>();

        for (Page page : pages.values()) {
            List<BackpackJsonContent> slotsContents = new ArrayList<>();
            for (int slot = 0; slot < page.getSize(); slot++) {
                ItemStack slotStack = page.getItem(slot);
                if (slotStack != null && !BasicGuiItems.getInstance().isGuiItem(slotStack) && !BasicGuiItems.getInstance().isPageButtonItem(slotStack)) {
                    ItemUtils.EncodingResult encodedStack = ItemUtils.encodeItemStack(slotStack);
                    if (encodedStack.getEncodedString() != null) {
                        slotsContents.add(new BackpackJsonContent(slot, encodedStack.getEncodedString()));
                    } else {
                        // An item that fails to encode is logged and left out of the JSON.
                        logger.warning("Failed to encode ItemStack: " + encodedStack.getErrorMessage());
                    }
                }
            }
            jPages.add(new BackpackJsonPage(page.getIndex(), page.getSize(), slotsContents));
        }

        BackpackJson bJson = new BackpackJson(tier, size, jPages);
        callback.execute(gson.toJson(bJson));
    }


    /**
     * Items with a display name are grouped by that name, even across materials. All others are
     * grouped by material, so stacks of 64 and 32 cobblestone give one line with 96.
     */
    public List<String> calculateContentLore() {
        List<String> contentLore = new ArrayList<>();

        Map<Material, Integer> defaultItems = new HashMap<>();
        Map<String, Integer> customItems = new HashMap<>();

        for (Page page : pages.values()) {
            Inventory inventory = page.getInventory();
            ItemStack[] invContents = inventory.getContents();
            for (ItemStack stack : invContents) {
                if (stack == null) {
                    continue;
                }
                if (BasicGuiItems.getInstance().isGuiItem(stack) || BasicGuiItems.getInstance().isPageButtonItem(stack)) {
                    continue;
                }

                if (stack.hasItemMeta() && stack.getItemMeta() != null && stack.getItemMeta().hasDisplayName()) {
                    customItems.merge(stack.getItemMeta().getDisplayName(), stack.getAmount(), Integer::sum);
                } else {
                    defaultItems.merge(stack.getType(), stack.getAmount(), Integer::sum);
                }
            }
        }

        Map<Material, Integer> defaultItemsAmountSorted = Utils.sortByDescending(defaultItems);

        // Only the prefix is passed through setColour; the display name is appended unchanged.
        // These lines follow HashMap order, which is unordered.
        customItems.forEach((displayName, amount) -> contentLore.add(Text.setColour("#f9c100" + amount + "x #dadada") + displayName));

        // Material lines come after the named items and are sorted by total amount, highest first.
        defaultItemsAmountSorted.forEach((material, amount) -> {
            StringBuilder loreLine = new StringBuilder();
            loreLine.append("#f9c100").append(amount).append("x #dadada");

            // Material names are split on underscores and each word goes through firstLetterUpper.
            String[] materialWords = material.name().split("_");
            StringBuilder materialName = new StringBuilder();

            if (materialWords.length > 1) {
                for (String word : materialWords) {
                    materialName.append(materialName.length() > 1 ? " " : "").append(BaseText.firstLetterUpper(word));
                }
            } else {
                materialName.append(BaseText.firstLetterUpper(materialWords[0]));
            }

            loreLine.append(materialName);

            contentLore.add(Text.setColour(loreLine.toString()));
        });

        return contentLore;
    }
}
