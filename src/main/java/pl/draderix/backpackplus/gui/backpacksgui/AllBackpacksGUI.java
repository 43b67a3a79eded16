/*
 * Builds a paged inventory menu listing every player who owns at least one stored backpack, where
 * clicking a player's head opens that player's backpacks. load() first reads the backpacks table
 * on the calling thread and groups rows by owner, then builds the pages asynchronously. The async
 * task fills unused slots, adds navigation buttons and finally places one head button per owner.
 * creationState moves from LOADING to LOADED only once that task has finished, and lastUsed
 * records the most recent load or click.
 */
package pl.draderix.backpackplus.gui.backpacksgui;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;

import lombok.Getter;
import me.draderix.api.database.DatabaseManager;
import me.draderix.api.gui.GUI;
import me.draderix.api.gui.Page;
import me.draderix.api.gui.basic.BasicGuiItems;
import me.draderix.api.gui.basic.GlassColors;
import me.draderix.api.gui.button.Button;
import me.draderix.api.gui.button.ButtonActionKey;
import me.draderix.utils.PlayersUtils;
import me.draderix.utils.customskull.SkullCreator;
import me.draderix.utils.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import pl.draderix.backpackplus.BackpackPlus;
import pl.draderix.backpackplus.BackpacksManager;
import pl.draderix.backpackplus.enums.State;
import pl.draderix.backpackplus.inventoryholders.ViewPlayersBackpacksInventoryHolder;
import pl.draderix.backpackplus.settings.Settings;

public final class AllBackpacksGUI extends GUI {

    /**
     * Keyed by owner UUID, so several backpack rows for the same owner collapse into one entry
     * with a count; its size decides the GUI capacity.
     */
    private final HashMap<UUID, PlayerBackpackGuiInfo> playersBackpack;
    /**
     * Static handle to the most recently constructed instance, set in the constructor, so a second
     * construction replaces it.
     */
    @Getter
    private static AllBackpacksGUI instance;
    @Getter
    private State creationState = State.UNKNOWN;

    /**
     * One shared action key is used for every head button on every page.
     */
    private static final ButtonActionKey CLICK_TO_OPEN = new ButtonActionKey("click_to_open");

    /**
     * Millisecond wall-clock time of the last load or head click.
     */
    @Getter
    private long lastUsed;

    public boolean hasPlayers() {
        return !playersBackpack.isEmpty();
    }

    public void updateUse() {
        this.lastUsed = System.currentTimeMillis();
    }

    /**
     * The instance is published before load() runs, so it can be reached while its pages are still
     * being built asynchronously.
     */
    public AllBackpacksGUI() {
        instance = this;
        this.playersBackpack = new HashMap<>();
        this.creationState = State.LOADING;
        this.load();
        this.updateUse();
    }

    public void unload() {
        this.playersBackpack.clear();
        this.pages.clear();
    }

    /**
     * Clears old data before reloading, which lets load() be called again to refresh the list. The
     * database query runs on the caller's thread; page creation does not.
     */
    public void load() {
        if (!this.playersBackpack.isEmpty()) {
            this.playersBackpack.clear();
        }
        if (!pages.isEmpty()) {
            this.pages.clear();
        }
        this.creationState = State.LOADING;
        loadAllPlayersBackpacks();
        // One slot of capacity per distinct owner, not per backpack row; rows for owners A, A and
        // B give a capacity of 2.
        this.setMaxCapacity(playersBackpack.size());
        Bukkit.getScheduler()
                .runTaskAsynchronously(BackpackPlus.getInstance(), () -> {
                    // The page counter is appended to the title only when the capacity needs more
                    // than one page.
                    this.createPages(this.getMaxCapacity(),
                            Text.setColour("&cAll players with backpacks&8: &f" + playersBackpack.size() + (requiredPages(this.getMaxCapacity()) > 1 ? "&7Page&8: &6%page% &8/ &7%max_pages%" : "")),
                            (pageIndex, requirePageSize, pageTitle) -> {
                                Page page = new Page(new ViewPlayersBackpacksInventoryHolder(pageIndex, this), pageIndex, requirePageSize, pageTitle);
                                this.setPage(page);
                            });

                    // Black stays as the fallback because valueOf throws IllegalArgumentException
                    // for a configured name that matches no constant.
                    GlassColors fillOverfillColor = GlassColors.Black;
                    try {
                        fillOverfillColor = GlassColors.valueOf(Settings.COLOUR_OVERFILL_SLOTS);
                    } catch (IllegalArgumentException e) {
                        BackpackPlus.getInstance().getLogger().warning("Invalid Color Name provided: " + Settings.COLOUR_OVERFILL_SLOTS + " on: Gui.colour-overfill-slots");
                    }
                    this.fillInTheExcess(BasicGuiItems.getInstance()
                            .createBlankStainedGlassPane(fillOverfillColor, Settings.COLOUR_OVERFILL_SLOTS_GLOW));
                    GlassColors fillColorButtons = GlassColors.Black;
                    try {
                        fillColorButtons = GlassColors.valueOf(Settings.FILLING_COLOR_BUTTONS);
                    } catch (IllegalArgumentException e) {
                        BackpackPlus.getInstance().getLogger().warning("Invalid Color Name provided: " + Settings.FILLING_COLOR_BUTTONS + " on: Gui.filling-color-buttons");
                    }
                    this.addButtonsIfNeed(fillColorButtons, Settings.FILLING_COLOR_BUTTONS_GLOW);
                    // Content goes in last because setContent treats the filler and page-button
                    // items placed above as the end of each page's usable slots.
                    this.setContent();
                    this.creationState = State.LOADED;
                });
        this.updateUse();
    }

    /**
     * Walks owners in HashMap order, which is unspecified, so heads are not sorted. Slots fill
     * from 0 upward until a GUI or page-button item is met, at which point the walk continues from
     * slot 0 of the next page.
     */
    private void setContent() {
        if (playersBackpack.isEmpty()) return;

        int currentSlot = 0;
        int currentPageIndex = 0;
        for (PlayerBackpackGuiInfo playerBackpackGuiInfo : playersBackpack.values()) {
            if (currentPageIndex > pages.size()) {
                break;
            }
            Page page = getPage(currentPageIndex);
            // Stops placing heads altogether when the requested page does not exist.
            if (page == null) return;

            Inventory inventory = page.getInventory();
            ItemStack invSlotStack = inventory.getItem(currentSlot);
            // Reaching the page's GUI/navigation items means this page is full
            if (BasicGuiItems.getInstance().isGuiItem(invSlotStack) || BasicGuiItems.getInstance().isPageButtonItem(invSlotStack)) {
                currentPageIndex++;
                currentSlot = 0;
                page = getPage(currentPageIndex);
                if (page == null) return;

                inventory = page.getInventory();
            }
            inventory.setItem(currentSlot, playerBackpackGuiInfo.getPlayerSkull());
            // The button captures this owner's info, so a click opens that owner's backpacks for
            // the clicking player and refreshes lastUsed.
            page.addButton(currentSlot, new Button(page, CLICK_TO_OPEN, playerBackpackGuiInfo.getPlayerSkull(), ClickType.LEFT) {
                @Override
                public void onButtonClick(Page page, Player player, Event event) {
                    this.getOnClickSound().playSound(player);
                    BackpacksManager.getInstance().openPlayerBackpackByUniqueId(player, playerBackpackGuiInfo.getPlayerUniqueId());
                    AllBackpacksGUI.this.updateUse();
                }
            });

            currentSlot++;
        }
    }

    /**
     * Each row is one backpack. The first row for an owner creates its entry with count 1, and
     * later rows only increment that count.
     */
    private void loadAllPlayersBackpacks() {
        try (PreparedStatement ps = DatabaseManager.getInstance().getCurrentConnection().getConnection().prepareStatement("SELECT * FROM backpacks")) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                UUID playerUniqueId = UUID.fromString(rs.getString("backpackOwnerUUID"));
                String playerName = PlayersUtils.getOfflinePlayer(playerUniqueId).getName();
                // A UUID the server has never seen gets a placeholder name that shows the UUID
                // itself.
                if (playerName == null) {
                    BackpackPlus.getInstance().getLogger().warning(String.format("Player with this UUID: %s has never been on the server", playerUniqueId));
                    playerName = "&6Unknown &8| &f" + playerUniqueId;
                }
                ItemStack playerSkull;
                if (playersBackpack.containsKey(playerUniqueId)) {
                    playersBackpack.get(playerUniqueId).addOneToBackpackAmount();
                } else {
                    try {
                        // A textured head is built only for players who are currently online;
                        // offline owners, and any failure while building the head, fall back to a
                        // plain player head.
                        if (PlayersUtils.getOfflinePlayer(playerUniqueId).getPlayer() != null) {
                            playerSkull = SkullCreator.itemFromUuid(playerUniqueId);
                        } else {
                            playerSkull = new ItemStack(Material.PLAYER_HEAD);
                        }
                    } catch (Exception e) {
                        BackpackPlus.getInstance().getLogger().warning(e.getLocalizedMessage());
                        playerSkull = new ItemStack(Material.PLAYER_HEAD);
                    }
                    PlayerBackpackGuiInfo playerBackpackGuiInfo = new PlayerBackpackGuiInfo(playerUniqueId, playerName, 1, playerSkull);
                    playersBackpack.put(playerUniqueId, playerBackpackGuiInfo);
                }
            }
        } catch (SQLException ex) {
            // A query failure is only logged, leaving the map empty or partly filled, so the GUI
            // may show fewer owners.
            BackpackPlus.getInstance().getLogger().warning(ex.getLocalizedMessage());
        }
    }
}
