package pl.draderix.backpackplus.backpackcontent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.draderix.api.gui.Page;

import org.bukkit.Sound;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

import pl.draderix.backpackplus.BackpackPlus;
import pl.draderix.backpackplus.BackpacksManager;
import pl.draderix.backpackplus.backpackcontent.json.BackpackJson;
import pl.draderix.backpackplus.enums.BackpackState;
import pl.draderix.backpackplus.interfaces.Callback;
import pl.draderix.backpackplus.settings.BackpackSettings;

/**
 * Represents the contents of a backpack.
 * <p>
 * Contains a {@link BackpackGUI} holding the Backpack's pages,
 * and a {@link BackpackJson} representing the content of the backpack.
 *
 */
public class Backpack {


    /**
     * The backpack's own id; BackpackGUI page holders and the save in closeAndSaveBackpack are
     * keyed by it.
     */
    private final UUID backpackUniqueId;
    private final UUID backpackOwnerUniqueId;
    private BackpackJson backpackJson;
    /**
     * Holds "{}" until asynchronous loading replaces it with the JSON produced from the pages.
     * closeAndSaveBackpack compares against this value to decide whether to save.
     */
    private String content = "{}";
    private final BackpackGUI backpackGUI;
    /**
     * Starts as LOADING. The GUI callbacks set it to LOADED or ERROR, and they run on an
     * asynchronous scheduler thread.
     */
    private BackpackState backpackState;
    private final List<UUID> inspectors;
    private final int tier;
    private Date lastUpdated;
    private boolean isLocked = false;
    private long lastUsed;

    /**
     * Duplicates are allowed. removeInspector drops only the first matching entry, so an id added
     * twice needs two removals.
     */
    public void addInspector(UUID playerUniqueId) {
        this.inspectors.add(playerUniqueId);
    }

    public void removeInspector(UUID playerUniqueId) {
        this.inspectors.remove(playerUniqueId);
    }

    public boolean hasInspector(UUID playerUniqueId) {
        return this.inspectors.contains(playerUniqueId);
    }

    public boolean hasInspectors() {
        return !this.inspectors.isEmpty();
    }

    /**
     * Constructor to create a new backpack.
     *
     * @param backpackUniqueId      The unique ID of the backpack.
     * @param backpackOwnerUniqueId The unique ID of the backpack's owner.
     * @param tier                  The tier of the backpack.
     * @param callback              A callback to be executed after the backpack is loaded.
     */
    public Backpack(UUID backpackUniqueId, UUID backpackOwnerUniqueId, int tier, Callback callback) {
        this.backpackUniqueId = backpackUniqueId;
        this.backpackOwnerUniqueId = backpackOwnerUniqueId;
        this.tier = tier;
        this.lastUpdated = new Date();
        this.inspectors = new ArrayList<>();
        this.backpackState = BackpackState.LOADING;

        BackpackSettings backpackSettings = BackpacksManager.getInstance().getBackpackSettings(tier);
        this.backpackGUI = new BackpackGUI(backpackSettings.getSize(), backpackUniqueId, backpackSettings.getGuiTitle(), backpackGuiCallback -> {
            // Only a BackpackGUI argument continues the chain. Any other value leaves the state at
            // LOADING and never calls the outer callback.
            if (backpackGuiCallback instanceof BackpackGUI gui) {
                // The pages of a new backpack hold only GUI items, which are not encoded.
                // Converting them therefore yields the initial content with empty page lists.
                gui.convertPagesToJson(tier, backpackSettings.getSize(), convertCallback -> {
                    if (convertCallback instanceof String json) {
                        this.content = json;
                        this.backpackJson = convertContent();
                        this.backpackState = BackpackState.LOADED;
                    } else {
                        this.backpackState = BackpackState.ERROR;
                    }
                    callback.execute(this);
                });
            }
        });
        // This runs at once, before the asynchronous page creation and conversion have finished.
        updateUse();
    }

    public void updateUse() {
        this.lastUsed = System.currentTimeMillis();
    }

    /**
     * Constructor to load an existing backpack from its stored content.
     *
     * @param backpackUniqueId      The unique ID of the backpack.
     * @param backpackOwnerUniqueId The unique ID of the backpack's owner.
     * @param content               The JSON content of the backpack.
     * @param tier                  The tier of the backpack.
     * @param lastUpdated           The last updated date of the backpack.
     * @param callback              A callback to be executed after the backpack is loaded
     *                              and contents converted.
     */
    public Backpack(UUID backpackUniqueId, UUID backpackOwnerUniqueId, String content, int tier, Date lastUpdated, Callback callback) {
        this.backpackUniqueId = backpackUniqueId;
        this.backpackOwnerUniqueId = backpackOwnerUniqueId;
        this.tier = tier;
        this.content = content;
        this.lastUpdated = lastUpdated;
        this.inspectors = new ArrayList<>();
        this.backpackState = BackpackState.LOADING;

        BackpackSettings backpackSettings = BackpacksManager.getInstance().getBackpackSettings(tier);
        this.backpackGUI = new BackpackGUI(backpackSettings.getSize(), backpackUniqueId, backpackSettings.getGuiTitle(), backpackGuiCallback -> {
            if (backpackGuiCallback instanceof BackpackGUI gui) {
                // If parsing the stored content yields null, loadFromJson passes null back and the
                // fallback below rebuilds the content from the current pages.
                gui.loadFromJson(convertContent(), jsonCallback -> {
                    if (jsonCallback instanceof String json) {
                        this.content = json;
                        this.backpackJson = convertContent();
                        this.backpackState = BackpackState.LOADED;
                    } else {
                        // convertPagesToJson calls back before it returns, so the state is already
                        // LOADED or ERROR when the outer callback runs.
                        gui.convertPagesToJson(tier, backpackSettings.getSize(), convertCallback -> {
                            if (convertCallback instanceof String convertedJson) {
                                this.content = convertedJson;
                                this.backpackJson = convertContent();
                                this.backpackState = BackpackState.LOADED;
                            } else {
                                this.backpackState = BackpackState.ERROR;
                            }
                        });
                    }
                    callback.execute(this);
                });
            }
        });
        updateUse();
    }

    /**
     * If no first page exists, it returns without a sound, a lock change or a use update.
     */
    public void openFirstPage(Player player, boolean lock) {
        Page page = getBackpackGUI().getFirstPage();
        if (page == null) {
            return;
        }

        playBackpackOpenSound(player, 1f, 0f);

        this.setLocked(lock);
        player.openInventory(page.getInventory());
        updateUse();
    }

    /**
     * Plays a sound when the backpack is opened.
     * <p>
     * The sound played randomly chooses between leather armor equip and elytra equip sounds.
     *
     * @param player The player to play the sound for.
     * @param volume The volume of the sound.
     * @param pitch  The pitch of the sound.
     */
    private void playBackpackOpenSound(Player player, float volume, float pitch) {
        Random random = BackpackPlus.getInstance().getRandom();
        // The upper bound is exclusive, so r is 0 or 1 and each sound is chosen with equal chance.
        int r = random.nextInt(0, 2);
        Sound sound;
        if (r == 0) {
            sound = Sound.ITEM_ARMOR_EQUIP_LEATHER;
        } else {
            sound = Sound.ITEM_ARMOR_EQUIP_ELYTRA;
        }
        player.playSound(player, sound, volume, pitch);
    }

    /**
     * Converts the JSON string backpack content to a {@link BackpackJson} object.
     *
     * @return The {@link BackpackJson} object representing the backpack contents.
     */
    private BackpackJson convertContent() {
        // Gson throws JsonSyntaxException on malformed content, and nothing here catches it.
        Gson gson = new Gson();
        Type type = new TypeToken<BackpackJson>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    /**
     * Converts the backpack's contents to a JSON string and
     * saves it if it changed. Also closes all inventories
     * associated with the backpack.
     */
    public void closeAndSaveBackpack() {
        // The size passed here comes from getBackpackSpace, while the constructors use the
        // settings' getSize.
        backpackGUI.convertPagesToJson(tier, BackpacksManager.getInstance().getBackpackSpace(tier), callback -> {
            if (callback instanceof String json) {
                // A save is requested only when the freshly encoded JSON differs from the stored
                // string.
                if (!content.equals(json)) {
                    BackpacksManager.getInstance().updateBackpackContent(backpackUniqueId, json, obj -> {
                    });
                }
            }
        });

        // The contents are encoded above before any viewer is closed, so the snapshot reflects the
        // inventories as they are at call time.
        for (Page page : backpackGUI.pages.values()) {
            if (page.getInventory() == null) {
                continue;
            }

            if (page.getInventory().getViewers().isEmpty()) {

                continue;
            }
            // The viewer list is copied because closeInventory removes the viewer from the live
            // list during iteration.
            for (HumanEntity viewer : new ArrayList<>(page.getInventory().getViewers())) {
                viewer.closeInventory();
            }
        }
    }


    public UUID getBackpackUniqueId() {
        return backpackUniqueId;
    }

    public UUID getBackpackOwnerUniqueId() {
        return backpackOwnerUniqueId;
    }

    public BackpackJson getBackpackJson() {
        return backpackJson;
    }

    public String getContent() {
        return content;
    }

    public BackpackGUI getBackpackGUI() {
        return backpackGUI;
    }

    public BackpackState getBackpackState() {
        return backpackState;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * backpackJson is not re-parsed here and keeps its earlier value.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setBackpackState(BackpackState backpackState) {
        this.backpackState = backpackState;
    }

    /**
     * Returns the live list, so changes made by callers affect this backpack.
     */
    public List<UUID> getInspectors() {
        return inspectors;
    }

    public int getTier() {
        return tier;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }


    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public long getLastUsed() {
        return lastUsed;
    }
}
