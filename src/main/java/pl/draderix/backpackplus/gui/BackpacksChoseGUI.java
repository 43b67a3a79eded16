/*
 * Builds one shared, paged menu with a button for each configured backpack type, from which a
 * craftable type's recipe editor is opened. The constructor stores itself as the static instance
 * and sizes the menu to the number of backpack settings. It then hands all page building to an
 * asynchronous task: empty pages first, then overfill panes, then page-switch buttons, and last
 * the backpack buttons. The buttons go last because their placement finds the end of each page's
 * free slots by meeting those earlier items. A click on a craftable entry opens that type's
 * editing inventory and records it with CraftingManager under the player's UUID.
 */
package pl.draderix.backpackplus.gui;

import java.util.ArrayList;
import java.util.List;

import me.draderix.api.gui.GUI;
import me.draderix.api.gui.Page;
import me.draderix.api.gui.basic.BasicGuiItems;
import me.draderix.api.gui.basic.GlassColors;
import me.draderix.api.gui.button.Button;
import me.draderix.api.gui.button.ButtonActionKey;
import me.draderix.utils.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.draderix.backpackplus.BackpackPlus;
import pl.draderix.backpackplus.BackpacksManager;
import pl.draderix.backpackplus.crafting.CraftingManager;
import pl.draderix.backpackplus.inventoryholders.ChoseCraftingInventoryHolder;
import pl.draderix.backpackplus.settings.BackpackSettings;
import pl.draderix.backpackplus.settings.Settings;

public class BackpacksChoseGUI extends GUI
{
    /**
     * Set by the constructor, so getInstance returns null until a menu has been built, and after
     * that the most recently built one.
     */
    private static BackpacksChoseGUI instance;

    /**
     * Count of backpack settings at construction time; later changes to the settings map don't
     * resize the menu.
     */
    private final int capacity;

    private static final ButtonActionKey CHOSE_BACKPACK_KEY = new ButtonActionKey("chose_backpack");

    public BackpacksChoseGUI()
    {
        instance = this;

        this.capacity = BackpacksManager.getInstance().getBackpackSettings().size();
        setMaxCapacity(this.capacity);

        //now creating gui in another thread
        Bukkit.getScheduler().runTaskAsynchronously(BackpackPlus.getInstance(), ()->
        {
            // Pages must exist before the fill and button steps below, which all work on the pages
            // created here.
            createEmptyPages();

            //fill in the excess
            GlassColors fillOverfillColor = GlassColors.Black;
            // An unknown colour name falls back to black and logs the bad value instead of failing
            // the whole build.
            try
            {
                fillOverfillColor = GlassColors.valueOf(Settings.COLOUR_OVERFILL_SLOTS);
            }
            catch (IllegalArgumentException ex)
            {
                BackpackPlus.getInstance().getLogger().warning("Invalid Color Name provided: " + Settings.COLOUR_OVERFILL_SLOTS + " on: Gui.colour-overfill-slots");
            }
            fillInTheExcess(BasicGuiItems.getInstance().createBlankStainedGlassPane(fillOverfillColor, Settings.COLOUR_OVERFILL_SLOTS_GLOW));

            //fill the buttons
            GlassColors fillColorButtons = GlassColors.Black;
            // Same fallback to black, here for the filler behind the page-switch buttons.
            try
            {
                fillColorButtons = GlassColors.valueOf(Settings.FILLING_COLOR_BUTTONS);
            }
            catch (IllegalArgumentException ex)
            {
                BackpackPlus.getInstance().getLogger().warning("Invalid Color Name provided: " + Settings.FILLING_COLOR_BUTTONS + " on: Gui.filling-color-buttons");
            }
            addButtonsIfNeed(fillColorButtons, Settings.FILLING_COLOR_BUTTONS_GLOW);

            addBackpacksButtons();
        });
    }

    private void createEmptyPages()
    {
        // createPages is given the capacity and the configured title, and calls back once per page
        // with its index, size and title; each page gets a holder that carries this menu and that
        // page index.
        createPages(this.capacity, Settings.CHOSE_CRAFTING_GUI, (pageIndex, pageSize, title)->
        {
            Page page = new Page(new ChoseCraftingInventoryHolder(this, pageIndex),
                    pageIndex,
                    pageSize,
                    Text.setColour(title));
            setPage(page);
        });
    }

    private void addBackpacksButtons()
    {
        // With no backpack types there is nothing to place, and the pages keep only fillers and
        // buttons.
        if (BackpacksManager.getInstance().getBackpackSettings().isEmpty()) return;

        int currentSlot = 0;
        int currentPageIndex = 0;

        for (BackpackSettings backpackSettings : BackpacksManager.getInstance().getBackpackSettings().values())
        {
            if (currentPageIndex > pages.size()) break;

            // Cloned so the lore set below changes only the menu's copy, not the stack kept in the
            // settings.
            ItemStack backpackStack = backpackSettings.getBackpackStack().clone();
            ItemMeta meta = backpackStack.getItemMeta();
            List<String> lore = new ArrayList<>();
            // Replaces any existing lore with one line: a green mark when the type can be crafted,
            // a red mark when it cannot.
            lore.add(Text.setColour("&fCan be crafted&8: " +
                    (backpackSettings.isCanBeCrafted() ? "&8[&2&l\u2714&8] " : "&8[&c&l\u274c&8]")));
            if (meta != null)
            {
                meta.setLore(lore);
                backpackStack.setItemMeta(meta);
            }

            Page page = getPage(currentPageIndex);
            // A missing page ends placement, and the remaining types get no button.
            if (page == null) return;
            Inventory inventory = page.getInventory();
            ItemStack invSlotStack = inventory.getItem(currentSlot);

            // Reaching a filler or page button means the page's free slots are used up, so
            // placement moves to slot 0 of the next page; for example, if page 0's first filler
            // sits at slot 45, the 46th type goes to slot 0 of page 1.
            if (BasicGuiItems.getInstance().isGuiItem(invSlotStack) ||
                    BasicGuiItems.getInstance().isPageButtonItem(invSlotStack))
            {
                currentPageIndex++;
                currentSlot = 0;
                page = getPage(currentPageIndex);
                if (page == null) return;
                inventory = page.getInventory();
            }
            inventory.setItem(currentSlot, backpackStack);

            // The handler captures the settings object, so craftability is checked at click time,
            // while the lore shows the value at build time.
            page.addButton(currentSlot,
                    new Button(page,
                    CHOSE_BACKPACK_KEY,
                    backpackStack,
                    backpackSettings, ClickType.LEFT)
            {
                @Override
                public void onButtonClick(Page page, Player player, Event event)
                {
                    getOnClickSound().setPitch(1);
                    getOnClickSound().playSound(player);

                    // A type that cannot be crafted gets only the refusal sound, and no editor
                    // opens.
                    if (!backpackSettings.isCanBeCrafted())
                    {
                        player.playSound(player, Sound.ENTITY_VILLAGER_NO, 1, 0);
                        return;
                    }

                    Inventory editorInventory = backpackSettings.getEditCraftingPage().getInventory();
                    player.openInventory(editorInventory);

                    // Records the opened editor inventory in CraftingManager under the clicking
                    // player's UUID.
                    CraftingManager.getInstance().addCraftingEditor(player.getUniqueId(), editorInventory);
                }
            });

            // Advances within the current page; a page change resets it to 0 above.
            currentSlot++;
        }
    }

    public static BackpacksChoseGUI getInstance()
    {
        return instance;
    }
}
