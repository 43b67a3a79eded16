/*
 * Shows one owner's stored backpacks, read from the backpacks table, as a paged menu: left click
 * opens a backpack and shift-right click gives its item to the clicker. The constructor queries
 * the database on the calling thread. If rows came back, it builds pages, fillers, page buttons
 * and entries on an asynchronous task, which sets creationState to LOADED as its last step;
 * isLoaded reports that flag. With no rows, no pages are built and the state is set to LOADED at
 * once. lastUse holds a millisecond timestamp that is refreshed at construction and on every entry
 * click.
 */
package pl.draderix.backpackplus.gui;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.draderix.api.database.DatabaseManager;
import me.draderix.api.gui.GUI;
import me.draderix.api.gui.Page;
import me.draderix.api.gui.basic.BasicGuiItems;
import me.draderix.api.gui.basic.GlassColors;
import me.draderix.api.gui.button.Button;
import me.draderix.api.gui.button.ButtonActionKey;
import me.draderix.utils.PlayersUtils;
import me.draderix.utils.text.Text;

import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import pl.draderix.backpackplus.BackpackPlus;
import pl.draderix.backpackplus.BackpacksManager;
import pl.draderix.backpackplus.DatabaseBackpack;
import pl.draderix.backpackplus.backpackcontent.Backpack;
import pl.draderix.backpackplus.enums.State;
import pl.draderix.backpackplus.inventoryholders.ViewPlayerBackpacksInventoryHolder;
import pl.draderix.backpackplus.language.LanguageManager;
import pl.draderix.backpackplus.settings.Settings;

public class PlayerBackpacksGUI extends GUI
{
    /**
     * Rows for this owner, newest first as the query orders them; filled once in the constructor
     * and handed out as is by getPlayerBackpacks.
     */
    private final List<DatabaseBackpack> playerBackpacks;
    private final UUID playerUniqueId;

    /**
     * Volatile because the asynchronous build writes LOADED while other threads may read it
     * through isLoaded.
     */
    private volatile State creationState = State.LOADING;

    /**
     * Stays 0 when the owner has no backpacks, because the early return in the constructor skips
     * updateLastUse.
     */
    private long lastUse;

    private static final ButtonActionKey CLICK_TO_VIEW = new ButtonActionKey("click_to_view");
    private static final ButtonActionKey CLICK_TO_GIVE = new ButtonActionKey("click_to_give");


    public PlayerBackpacksGUI(UUID playerUniqueId)
    {
        this.playerUniqueId = playerUniqueId;
        this.playerBackpacks = new ArrayList<>();
        // Blocking database read; the number of rows it returns decides below whether any pages
        // are built.
        loadBackpacks();

        if (!hasBackpacks())
        {
            this.creationState = State.LOADED;
            return;
        }
        // One entry per backpack, so capacity equals the row count.
        setMaxCapacity(this.playerBackpacks.size());

        //loading in another thread

        Bukkit.getScheduler().runTaskAsynchronously(BackpackPlus.getInstance(), ()->
        {
            createPages();

            // An unknown colour name falls back to black with a logged warning, as does the button
            // filler below.
            GlassColors fillOverfillColor = GlassColors.Black;
            try
            {
                fillOverfillColor = GlassColors.valueOf(Settings.COLOUR_OVERFILL_SLOTS);
            }
            catch (IllegalArgumentException ex)
            {
                BackpackPlus.getInstance().getLogger().warning("Invalid Color Name provided: " + Settings.COLOUR_OVERFILL_SLOTS + " on: Gui.colour-overfill-slots");
            }
            fillInTheExcess(BasicGuiItems.getInstance().createBlankStainedGlassPane(fillOverfillColor, Settings.COLOUR_OVERFILL_SLOTS_GLOW));

            GlassColors fillColorButtons = GlassColors.Black;
            try
            {
                fillColorButtons = GlassColors.valueOf(Settings.FILLING_COLOR_BUTTONS);
            }
            catch (IllegalArgumentException ex)
            {
                BackpackPlus.getInstance().getLogger().warning("Invalid Color Name provided: " + Settings.FILLING_COLOR_BUTTONS + " on: Gui.filling-color-buttons");
            }
            addButtonsIfNeed(fillColorButtons, Settings.FILLING_COLOR_BUTTONS_GLOW);

            // Entries go in last because placement finds the end of a page by meeting the fillers
            // and page buttons added above.
            loadBackpackToPages();

            // Reached only after every step above completes without throwing.
            this.creationState = State.LOADED;
        });

        updateLastUse();
    }

    public void updateLastUse()
    {
        this.lastUse = System.currentTimeMillis();
    }

    public boolean hasBackpacks()
    {
        return !this.playerBackpacks.isEmpty();
    }

    public boolean isLoaded()
    {
        return this.creationState == State.LOADED;
    }

    private void createPages()
    {
        // Falls back to the UUID string when the offline player has no known name.
        String playerName = PlayersUtils.getOfflinePlayer(this.playerUniqueId).getName();
        if (playerName == null) playerName = this.playerUniqueId.toString();

        // The page placeholders are appended only when more than one page is needed, so a single
        // page's title shows just the owner's name; colour codes are applied once here, not per
        // page.
        createPages(getMaxCapacity(), Text.setColour("&cPlayer backpacks&8: &f" + playerName +
                        (requiredPages(getMaxCapacity()) > 1 ? " &6%page% &8/ &7%max_pages%" : "" )),

                (pageIndex, pageSize, title)->
                {
                    Page page = new Page(new ViewPlayerBackpacksInventoryHolder(this.playerUniqueId, pageIndex, this),
                                pageIndex,
                                pageSize,
                                title);
                    setPage(page);
        });
    }

    /**
     * Walks slot by slot from slot 0 of page 0 and jumps to slot 0 of the next page when the
     * current slot holds a filler or page button; a missing page stops placement.
     */
    public void loadBackpackToPages()
    {
        if (this.playerBackpacks.isEmpty()) return;

        int currentSlot = 0;
        int currentPageIndex = 0;

        for (DatabaseBackpack databaseBackpack : this.playerBackpacks)
        {
            if (currentPageIndex > this.pages.size()) break;

            ItemStack backpackStack = databaseBackpack.getViewItemStack();

            Page page = getPage(currentPageIndex);
            if (page == null) return;
            Inventory inventory = page.getInventory();
            ItemStack invSlotStack = inventory.getItem(currentSlot);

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

            // Left click opens the backpack, or starts loading it if the manager doesn't hold it
            // yet.
            page.addButton(currentSlot,
                    new Button(page,
                    CLICK_TO_VIEW,
                    backpackStack,
                    databaseBackpack, ClickType.LEFT)
            {
                @Override
                public void onButtonClick(Page page, Player player, Event event)
                {
                    PlayerBackpacksGUI.this.updateLastUse();
                    getOnClickSound().setPitch(1);
                    getOnClickSound().playSound(player);

                    // When the backpack isn't loaded, the click only starts the load and reports
                    // progress, so the player must click again to open it.
                    if (!BackpacksManager.getInstance().backpackIsLoaded(databaseBackpack.getBackpackUniqueId()))
                    {
                        // An empty language string turns the message off.
                        if (!LanguageManager.getInstance().getString("backpack-loading").isEmpty())
                        {
                            player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("backpack-loading")));
                        }

                        BackpacksManager.getInstance().loadBackpackFromDatabase(databaseBackpack.getBackpackUniqueId(),
                                databaseBackpack.getBackpackTier(),
                                callback->
                                {
                                    // Any other callback value adds nothing to the map and sends
                                    // no message.
                                    if (callback instanceof Backpack backpack)
                                    {
                                        BackpacksManager.getInstance().addBackpackToMap(backpack);
                                        if (!LanguageManager.getInstance().getString("backpack-loaded").isEmpty())
                                        {
                                            player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("backpack-loaded")));
                                        }
                                    }
                                });
                    }
                    else
                    {
                        // Taken from the manager's map, which the check above found to hold this
                        // backpack.
                        Backpack backpack = BackpacksManager.getInstance().getBackpackFromMap(databaseBackpack.getBackpackUniqueId());
                        backpack.openFirstPage(player, false);
                    }
                }
            });

            // A second button on the same slot with the same item, bound to shift-right click
            // instead of left click.
            page.addButton(currentSlot,
                    new Button(page,
                    CLICK_TO_GIVE,
                    backpackStack,
                    databaseBackpack,
                    ClickType.SHIFT_RIGHT)
            {
                @Override
                public void onButtonClick(Page page, Player player, Event event)
                {
                    PlayerBackpacksGUI.this.updateLastUse();
                    getOnClickSound().setPitch(1);
                    getOnClickSound().playSound(player);

                    // Gives the clicker the backpack's own item, not the view item shown in the
                    // menu.
                    player.getInventory().addItem(databaseBackpack.getBackpackStack());
                    String message = LanguageManager.getInstance().getString("backpack-added-inventory");
                    // %player% becomes the owner's name, or the owner's UUID string when the name
                    // is null.
                    message = message.replace("%player%",
                            (databaseBackpack.getOwnerName() == null ?
                                    databaseBackpack.getBackpackOwnerUniqueId().toString() :
                                    databaseBackpack.getOwnerName()));

                    TextComponent textComponent = new TextComponent(Text.setColour(message));
                    // The hover text repeats the owner, with the same fallback, and shows the last
                    // update time in the manager's shared date format.
                    textComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[] {
                            new net.md_5.bungee.api.chat.hover.content.Text(Text.setColour(
                                    String.format("&fBackpack Owner&f: &6%s\n&fLast Update&f: &a%s",
                                            (databaseBackpack.getOwnerName() == null ?
                                                    databaseBackpack.getBackpackOwnerUniqueId().toString() :
                                                    databaseBackpack.getOwnerName()),
                                            BackpacksManager.backpackDateFormat.format(databaseBackpack.getLastUpdated()))))
                    }));

                    // Sent through the Spigot chat API, since a plain string message cannot carry
                    // a hover event.
                    player.spigot().sendMessage(textComponent);

                }
            });

            // Moves to the next slot on the same page.
            currentSlot++;
        }
    }

    private void loadBackpacks()
    {
        // Uses the shared current connection; try-with-resources closes the statement once the
        // rows are read.
        try(PreparedStatement ps = DatabaseManager.getInstance().getCurrentConnection().getConnection().
                prepareStatement("SELECT * FROM backpacks WHERE backpackOwnerUUID=? ORDER BY last_updated DESC"))
        {
            ps.setString(1, this.playerUniqueId.toString());
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                // Each row becomes a DatabaseBackpack built from its backpack and owner UUIDs, its
                // stored content and its last update time.
                this.playerBackpacks.add(new DatabaseBackpack(UUID.fromString(rs.getString("backpackUUID")),
                                UUID.fromString(rs.getString("backpackOwnerUUID")),
                                rs.getString("content"), rs.getTimestamp("last_updated")));
            }

        }
        catch (SQLException ex)
        {
            // On a database error only the message is logged; the list keeps any rows read so far,
            // possibly none, and the constructor continues with that.
            BackpackPlus.getInstance().getLogger().warning(ex.getLocalizedMessage());
        }
    }

    public List<DatabaseBackpack> getPlayerBackpacks()
    {
        return playerBackpacks;
    }

    public UUID getPlayerUniqueId()
    {
        return playerUniqueId;
    }

    public State getCreationState()
    {
        return creationState;
    }

    public long getLastUse()
    {
        return lastUse;
    }
}
