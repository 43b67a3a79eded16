/*
 * Keeps the plugin's shared backpack state: loaded backpacks, per-player list GUIs, which backpack
 * each player has open and from which stack, open cooldowns, tier settings and the loading set,
 * all in memory. It marks item stacks through four persistent data keys and stores backpacks in a
 * backpacks table through DatabaseManager. A new backpack item gets its UUID in setBackpackUsed,
 * which tags the stack, builds a Backpack and inserts its row. Later, openPlayerBackpack loads
 * that row into the map, using the loading list so only one load runs per UUID, then opens it and
 * records the use. Results pass through Callback objects whose argument may be a Boolean, a
 * Backpack, a PersistentDataContainer or null, so each receiver checks the type.
 */
package pl.draderix.backpackplus;

import com.google.common.base.Preconditions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.draderix.api.database.DatabaseManager;
import me.draderix.api.database.enums.Type;
import me.draderix.utils.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

import pl.draderix.backpackplus.backpackcontent.Backpack;
import pl.draderix.backpackplus.enums.BackpackState;
import pl.draderix.backpackplus.enums.State;
import pl.draderix.backpackplus.gui.PlayerBackpacksGUI;
import pl.draderix.backpackplus.interfaces.Callback;
import pl.draderix.backpackplus.inventoryholders.BackpackInventoryHolder;
import pl.draderix.backpackplus.language.LanguageManager;
import pl.draderix.backpackplus.settings.BackpackSettings;

public class BackpacksManager {

    /**
     * Shared formatter for the last_updated value that updateBackpackContent writes.
     */
    public final static SimpleDateFormat backpackDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Plugin plugin;
    /**
     * Set by the constructor, so getInstance returns the most recently built manager.
     */
    private static BackpacksManager instance;
    /**
     * Keyed by the UUID of the player whose backpacks the GUI lists, which is the GUI's own
     * getPlayerUniqueId, not the viewer's UUID.
     */
    private final HashMap<UUID, PlayerBackpacksGUI> playersBackpacksGUI;
    /**
     * Player UUID to the UUID of the backpack that player opened last; openPlayerBackpack fills
     * it.
     */
    private final HashMap<UUID, UUID> backpacksUsedByPlayers;
    /**
     * Tier to settings; getBackpackSpace reads the size from here.
     */
    private final HashMap<Integer, BackpackSettings> backpackSettings;
    /**
     * Player UUID to the millisecond time of the player's last non-forced open; playerHasCooldown
     * reads it and drops expired entries.
     */
    private final HashMap<UUID, Long> playersCooldowns;
    /**
     * Backpack item stacks registered through addBackpackItem; this class only appends to it.
     */
    private final List<ItemStack> backpackList;
    /**
     * Backpacks loaded from the database, keyed by backpack UUID. closeAllBackpacks saves every
     * entry, and updateBackpackContent keeps their timestamps current.
     */
    private final HashMap<UUID, Backpack> backpacks;
    /**
     * The stack each player opened a backpack from, recorded with the use in openPlayerBackpack.
     */
    private final HashMap<UUID, ItemStack> playersBackpackInHand;
    /**
     * UUIDs whose database load has started but not finished. contains and remove scan the list,
     * and remove takes out only the first match.
     */
    private final List<UUID> backpacksLoading;
    /**
     * Package-private keys for the tags written on backpack stacks: UUID, used flag, tier and
     * database type.
     */
    NamespacedKey backpackUniqueIdKey, backpackUsedKey, backpackTierKey, databaseKey;

    public void addPlayerBackpacksGUI(PlayerBackpacksGUI playerBackpacksGUI) {playersBackpacksGUI.put(playerBackpacksGUI.getPlayerUniqueId(), playerBackpacksGUI);}

    public void removePlayerBackpackGUI(UUID playerUniqueId) {playersBackpacksGUI.remove(playerUniqueId);}

    public PlayerBackpacksGUI getPlayerBackpackGUIFromMap(UUID playerUniqueId) {return playersBackpacksGUI.get(playerUniqueId);}

    public boolean hasPlayerBackpacksGUI(UUID playerUniqueId) {return playersBackpacksGUI.containsKey(playerUniqueId);}

    /**
     * Returns null when the player has no backpack recorded.
     */
    public UUID getBackpackUsedUniqueId(UUID playerUniqueId) {return backpacksUsedByPlayers.getOrDefault(playerUniqueId, null);}

    public void addBackpackUsedByPlayer(UUID playerUniqueId, UUID backpackUniqueId) {backpacksUsedByPlayers.put(playerUniqueId, backpackUniqueId);}

    public void removeBackpackUsedByPlayer(UUID playerUniqueId) {backpacksUsedByPlayers.remove(playerUniqueId);}

    public boolean hasBackpackUsedByPlayer(UUID playerUniqueId) {return backpacksUsedByPlayers.containsKey(playerUniqueId);}

    /**
     * The keys are built from BackpackPlus.getInstance() rather than the plugin argument, so
     * BackpackPlus must exist before this constructor runs.
     */
    public BackpacksManager(Plugin plugin) {
        instance = this;
        this.plugin = plugin;
        backpackSettings = new HashMap<>();
        playersCooldowns = new HashMap<>();
        playersBackpackInHand = new HashMap<>();
        backpacks = new HashMap<>();
        playersBackpacksGUI = new HashMap<>();
        backpacksUsedByPlayers = new HashMap<>();
        backpackList = new ArrayList<>();
        backpacksLoading = new ArrayList<>();
        this.backpackUniqueIdKey = new NamespacedKey(BackpackPlus.getInstance(), "backpackUUID");
        this.backpackUsedKey = new NamespacedKey(BackpackPlus.getInstance(), "backpackUsed");
        this.backpackTierKey = new NamespacedKey(BackpackPlus.getInstance(), "backpackTier");
        this.databaseKey = new NamespacedKey(BackpackPlus.getInstance(), "database");
    }

    /**
     * A second call for the same tier replaces the earlier settings.
     */
    public void addBackpackSettings(int backpackTier, BackpackSettings backpackSetting) {
        backpackSettings.put(backpackTier, backpackSetting);
    }

    /**
     * Returns null for a tier that has no settings registered.
     */
    public BackpackSettings getBackpackSettings(int backpackTier) {return backpackSettings.getOrDefault(backpackTier, null);}

    /**
     * Example with cooldown 3000: stored at 10000 and checked at 11500, the elapsed time is 1500,
     * so it returns true. Checked at 13000, the elapsed time is 3000, which is not less than 3000,
     * so the entry is removed and it returns false. A player with no entry has no cooldown.
     */
    public boolean playerHasCooldown(UUID playerUniqueId, long cooldown) {
        if (!playersCooldowns.containsKey(playerUniqueId))
            return false;
        long timeElapsed = System.currentTimeMillis() - playersCooldowns.get(playerUniqueId);
        if (timeElapsed < cooldown) {
            return true;
        }
        playersCooldowns.remove(playerUniqueId);
        return false;
    }

    public void addPlayerBackpackUsedStack(UUID playerUniqueId, ItemStack backpackStack) {
        playersBackpackInHand.put(playerUniqueId, backpackStack);
    }

    public ItemStack getPlayerUsedBackpackStack(UUID playerUniqueId) {
        return playersBackpackInHand.get(playerUniqueId);
    }

    public void removePlayerUsedBackpackStack(UUID playerUniqueId) {
        playersBackpackInHand.remove(playerUniqueId);
    }

    /**
     * Overwrites any earlier time, so the cooldown restarts from now.
     */
    public void addPlayerCooldown(UUID playerUniqueId) {
        playersCooldowns.put(playerUniqueId, System.currentTimeMillis());
    }

    public void addBackpackItem(ItemStack backpackStack) {backpackList.add(backpackStack);}

    /**
     * Inserts only the UUID, owner and content columns. The callback gets true when at least one
     * row was inserted, and false on zero rows or on a SQLException, which is logged.
     */
    private void saveNewBackpack(@NotNull Backpack backpack, Callback callback) {
        try {
            int updatedRows = DatabaseManager.getInstance().getCurrentConnection().executeUpdate(
                    "INSERT INTO backpacks(backpackUUID,backpackOwnerUUID,content) VALUES(?,?,?)",
                    backpack.getBackpackUniqueId().toString(),
                    backpack.getBackpackOwnerUniqueId().toString(),
                    backpack.getContent());
            callback.execute(updatedRows > 0);
        } catch (SQLException ex) {
            plugin.getLogger().warning(ex.getLocalizedMessage());
            callback.execute(false);
        }
    }

    /**
     * Writes the content and the current time as last_updated, then copies that same Date onto the
     * cached Backpack, if one is loaded, so the memory and the row agree. The callback gets true
     * whatever the update count is, even when no row matched, and false only on a SQLException.
     */
    public void updateBackpackContent(@NotNull UUID backpackUniqueId, String jsonContent, Callback callback) {
        try {
            Date current = new Date();
            DatabaseManager.getInstance().getCurrentConnection().executeUpdate(
                    "UPDATE backpacks SET content=?, last_updated=? WHERE backpackUUID=?",
                    jsonContent,
                    backpackDateFormat.format(current),
                    backpackUniqueId.toString());
            if (backpackIsLoaded(backpackUniqueId)) {
                getBackpackFromMap(backpackUniqueId).setLastUpdated(current);
            }
            callback.execute(true);
        } catch (SQLException ex) {
            plugin.getLogger().warning(ex.getLocalizedMessage());
            callback.execute(false);
        }
    }

    /**
     * Like updateBackpackContent, success does not depend on how many rows matched; only a
     * SQLException gives false.
     */
    public final void updateBackpackLastPlayerUsed(@NotNull UUID backpackUniqueId, @NotNull UUID lastPlayerUsedUniqueId, Callback callback) {
        try {
            DatabaseManager.getInstance().getCurrentConnection().executeUpdate(
                    "UPDATE backpacks SET last_player_uuid=? WHERE backpackUUID=?",
                    lastPlayerUsedUniqueId.toString(),
                    backpackUniqueId.toString());
            callback.execute(true);
        } catch (SQLException ex) {
            plugin.getLogger().warning(ex.getLocalizedMessage());
            callback.execute(false);
        }
    }

    /**
     * Gives a fresh backpack item a new random UUID and a database row. A stack of several is
     * split first, so only one item carries the new identity.
     */
    public void setBackpackUsed(@NotNull ItemStack backpackStack, Player player) {
        UUID backpackUniqueId = UUID.randomUUID();
        // The UUID is made once and used both for the tag and for the Backpack row, so they match.
        if (backpackStack.getAmount() > 1) {
            // Split one backpack off the stack and register it as a new backpack
            ItemStack newBackpackStack = backpackStack.clone();
            setBackpackUsedKeys(newBackpackStack, backpackUniqueId, callback -> {
                // setBackpackUsedKeys passes null when the stack has no meta, and instanceof is
                // false for null, so this check throws IllegalArgumentException and no backpack is
                // created.
                Preconditions.checkArgument(callback instanceof PersistentDataContainer, "PersistentDataContainer cannot be null");
                PersistentDataContainer persistentDataContainer = (PersistentDataContainer) callback;
                // A missing tier tag falls back to 1 here, while getBackpackTier would report 0
                // for the same stack.
                int backpackTier = persistentDataContainer.getOrDefault(backpackTierKey, PersistentDataType.INTEGER, 1);
                // The Backpack constructor returns the new object through its callback, and the
                // save goes ahead only if that argument is a Backpack.
                new Backpack(backpackUniqueId, player.getUniqueId(), backpackTier, backpackCallback -> {
                    if (backpackCallback instanceof Backpack backpack) {
                        saveNewBackpack(backpack, status -> {
                            if (status instanceof Boolean value) {
                                if (!value) {
                                    // When the insert fails, the used tags are cleared from the
                                    // stack and the exception is thrown from inside the callback
                                    // chain.
                                    removeBackpackUsedKeys(backpackStack);
                                    throw new IllegalStateException("Failed to create new backpack");
                                }
                                // The split happens only after the insert succeeded. Example: a
                                // stack of 3 drops to 2, and the tagged clone, set to 1, goes to
                                // the player.
                                backpackStack.setAmount(backpackStack.getAmount() - 1);
                                newBackpackStack.setAmount(1);
                                // firstEmpty returns -1 when the inventory has no empty slot, so
                                // the clone is dropped at the player's position instead.
                                if (player.getInventory().firstEmpty() == -1) {
                                    player.getWorld().dropItem(player.getLocation(), newBackpackStack);
                                } else {
                                    player.getInventory().addItem(newBackpackStack);
                                }
                            }
                        });
                    }
                });
            });
        } else {
            // A single item is tagged in place; nothing is split or handed out.
            setBackpackUsedKeys(backpackStack, backpackUniqueId, callback -> {
                Preconditions.checkArgument(callback instanceof PersistentDataContainer, "PersistentDataContainer cannot be null");
                PersistentDataContainer persistentDataContainer = (PersistentDataContainer) callback;
                int backpackTier = persistentDataContainer.getOrDefault(backpackTierKey, PersistentDataType.INTEGER, 1);
                new Backpack(backpackUniqueId, player.getUniqueId(), backpackTier, backpackCallback -> {
                    if (backpackCallback instanceof Backpack backpack) {
                        saveNewBackpack(backpack, status -> {
                            // Only an explicit false rolls back; a non-Boolean status is ignored.
                            if (status instanceof Boolean value && !value) {
                                removeBackpackUsedKeys(backpackStack);
                                throw new IllegalStateException("Failed to create new backpack");
                            }
                        });
                    }
                });
            });
        }
    }

    /**
     * Removes the UUID and database tags and sets used to 0, so backpackIsUsed returns false. The
     * tier tag stays, so isBackpackStack still accepts the item. The meta is written back with
     * setItemMeta because getItemMeta returns a copy.
     */
    private void removeBackpackUsedKeys(ItemStack backpackStack) {
        ItemMeta bMeta = backpackStack.getItemMeta();
        if (bMeta == null)
            return;
        PersistentDataContainer persistentDataContainer = bMeta.getPersistentDataContainer();
        persistentDataContainer.remove(backpackUniqueIdKey);
        persistentDataContainer.set(backpackUsedKey, PersistentDataType.INTEGER, 0);
        persistentDataContainer.remove(databaseKey);
        backpackStack.setItemMeta(bMeta);
    }

    /**
     * Writes the UUID, used = 1 and the current database type's enum name, applies the meta, and
     * then passes the container to the callback. With no meta, the callback gets null and nothing
     * is written.
     */
    private void setBackpackUsedKeys(@NotNull ItemStack stack, UUID backpackUniqueId, Callback callback) {
        ItemMeta bMeta = stack.getItemMeta();
        if (bMeta == null) {
            callback.execute(null);
            return;
        }
        PersistentDataContainer persistentDataContainer = bMeta.getPersistentDataContainer();
        persistentDataContainer.set(backpackUniqueIdKey, PersistentDataType.STRING, backpackUniqueId.toString());
        persistentDataContainer.set(backpackUsedKey, PersistentDataType.INTEGER, 1);
        persistentDataContainer.set(databaseKey, PersistentDataType.STRING, DatabaseManager.getInstance().getType().name());
        stack.setItemMeta(bMeta);
        callback.execute(persistentDataContainer);
    }

    /**
     * True only when the used tag exists and equals 1; no meta, no tag or a 0 value gives false.
     */
    public boolean backpackIsUsed(@NotNull ItemStack backpackStack) {
        ItemMeta meta = backpackStack.getItemMeta();
        if (meta == null)
            return false;
        PersistentDataContainer persistentDataContainer = meta.getPersistentDataContainer();
        if (!persistentDataContainer.has(backpackUsedKey, PersistentDataType.INTEGER))
            return false;
        return persistentDataContainer.getOrDefault(backpackUsedKey, PersistentDataType.INTEGER, 0) == 1;
    }

    /**
     * Returns 0 when there is no meta or no tier tag, so 0 also means the stack is not a backpack.
     */
    public int getBackpackTier(@NotNull ItemStack backpackStack) {
        ItemMeta meta = backpackStack.getItemMeta();
        if (meta == null)
            return 0;
        PersistentDataContainer persistentDataContainer = meta.getPersistentDataContainer();
        if (!persistentDataContainer.has(backpackTierKey, PersistentDataType.INTEGER))
            return 0;
        return persistentDataContainer.getOrDefault(backpackTierKey, PersistentDataType.INTEGER, 0);
    }

    /**
     * Returns null when there is no meta or no tag, or when the stored string is empty. A
     * malformed string makes UUID.fromString throw IllegalArgumentException.
     */
    public UUID getBackpackUniqueId(@NotNull ItemStack backpackStack) {
        ItemMeta meta = backpackStack.getItemMeta();
        if (meta == null)
            return null;
        PersistentDataContainer persistentDataContainer = meta.getPersistentDataContainer();
        if (!persistentDataContainer.has(backpackUniqueIdKey, PersistentDataType.STRING))
            return null;
        String uniqueIdValue = persistentDataContainer.getOrDefault(backpackUniqueIdKey, PersistentDataType.STRING, "");
        if (uniqueIdValue.isEmpty())
            return null;
        return UUID.fromString(uniqueIdValue);
    }

    /**
     * An item counts as a backpack by the tier tag alone, whether or not it has been used. AIR and
     * stacks without meta are rejected first.
     */
    public boolean isBackpackStack(@NotNull ItemStack stack) {
        if (stack.getType().equals(Material.AIR))
            return false;
        if (!stack.hasItemMeta())
            return false;
        ItemMeta meta = stack.getItemMeta();
        if (meta == null)
            return false;
        PersistentDataContainer persistentDataContainer = meta.getPersistentDataContainer();
        return persistentDataContainer.has(backpackTierKey, PersistentDataType.INTEGER);
    }

    public boolean backpackIsLoaded(UUID backpackUniqueId) {return backpacks.containsKey(backpackUniqueId);}

    /**
     * A backpack with the same UUID replaces the one already cached.
     */
    public void addBackpackToMap(Backpack backpack) {backpacks.put(backpack.getBackpackUniqueId(), backpack);}

    public Backpack getBackpackFromMap(UUID backpackUniqueId) {return backpacks.get(backpackUniqueId);}

    public void removeBackpackFromMap(UUID backpackUniqueId) {backpacks.remove(backpackUniqueId);}

    /**
     * The tier comes from the caller, not from the row. The callback gets whatever the Backpack
     * constructor passes it; it gets null when no row matches or on a SQLException. Closing the
     * PreparedStatement through try-with-resources also closes its ResultSet, as JDBC specifies.
     */
    public void loadBackpackFromDatabase(@NotNull UUID backpackUniqueId, int tier, Callback callback) {
        try (PreparedStatement ps = DatabaseManager.getInstance().getCurrentConnection().getConnection().prepareStatement(
                "SELECT * FROM backpacks WHERE backpackUUID=?"
        )) {
            ps.setString(1, backpackUniqueId.toString());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                new Backpack(UUID.fromString(rs.getString("backpackUUID")), UUID.fromString(rs.getString("backpackOwnerUUID")),
                        rs.getString("content"), tier, rs.getTimestamp("last_updated"), callback);
            } else {
                callback.execute(null);
            }
        } catch (SQLException ex) {
            plugin.getLogger().warning(ex.getLocalizedMessage());
            callback.execute(null);
        }
    }

    /**
     * The tier must have settings registered; otherwise getBackpackSettings returns null and this
     * call throws NullPointerException.
     */
    public int getBackpackSpace(int tier) {
        return getBackpackSettings(tier).getSize();
    }

    /**
     * Does not check for duplicates; openPlayerBackpack checks backpackUniqueIdHasLoading before
     * it adds.
     */
    public void addBackpackUniqueIdToLoading(UUID backpackUniqueId) {
        backpacksLoading.add(backpackUniqueId);
    }

    public void removeBackpackUniqueIdFromLoading(UUID backpackUniqueId) {
        backpacksLoading.remove(backpackUniqueId);
    }

    public boolean backpackUniqueIdHasLoading(UUID backpackUniqueId) {
        return backpacksLoading.contains(backpackUniqueId);
    }

    /**
     * Calls closeAndSaveBackpack on every loaded backpack; the map itself is not cleared here.
     */
    public void closeAllBackpacks() {
        if (backpacks.isEmpty())
            return;
        for (Backpack backpack : backpacks.values()) {
            backpack.closeAndSaveBackpack();
        }
    }

    public void playerHasOpenBackpackInventory(Player player, Callback callback) {
        // Checks one tick later, so changes made to the player's open inventory during the current
        // tick are seen. The callback gets a Boolean saying whether the top inventory's holder is
        // a BackpackInventoryHolder.
        Bukkit.getScheduler().runTaskLater(BackpackPlus.getInstance(), () ->
                callback.execute(player.getOpenInventory().getTopInventory().getHolder() instanceof BackpackInventoryHolder), 1);
    }

    public void openPlayerBackpack(Player player, UUID backpackUniqueId, int backpackTier, ItemStack item, boolean force) {
        // Starts a load only when the backpack is neither loading nor cached, so the same UUID is
        // never loaded twice at once.
        if (!backpackUniqueIdHasLoading(backpackUniqueId) && !backpackIsLoaded(backpackUniqueId)) {
            addBackpackUniqueIdToLoading(backpackUniqueId);
            // If this callback runs before loadBackpackFromDatabase returns, the UUID has left the
            // loading list by the check below, and the backpack opens in this same call. Otherwise
            // the player gets the loading message and has to try again.
            loadBackpackFromDatabase(backpackUniqueId, backpackTier, callback -> {
                if (callback instanceof Backpack backpack) {
                    addBackpackToMap(backpack);
                    removeBackpackUniqueIdFromLoading(backpackUniqueId);
                    // A blank language entry suppresses this message; the same pattern guards the
                    // other optional messages below.
                    if (! LanguageManager.getInstance().getString("backpack-loaded").isEmpty()) {
                        player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("backpack-loaded")));
                    }
                } else {
                    // On a failed load only the loading mark is cleared. Nothing is cached, so the
                    // null check below reports a loading error.
                    removeBackpackUniqueIdFromLoading(backpackUniqueId);
                }
            });
        }
        if (backpackUniqueIdHasLoading(backpackUniqueId)) {
            if (! LanguageManager.getInstance().getString("backpack-loading").isEmpty()) {
                player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("backpack-loading")));
            }
            return;
        }
        Backpack backpack = BackpacksManager.getInstance().getBackpackFromMap(backpackUniqueId);
        // force skips the lock check and the updating check, but not the error check below.
        if (! force)
            if (backpack != null && backpack.isLocked()) {
                player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("backpack-is-used-by-another-player")));
                return;
            }
        // A null here covers a failed load as well as a backpack that was never cached.
        if (backpack == null || backpack.getBackpackState() == BackpackState.ERROR) {
            if (! LanguageManager.getInstance().getString("backpack-loading-error").isEmpty()) {
                player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("backpack-loading-error")));
            }
            return;
        }
        if (backpack.getBackpackState() == BackpackState.UPDATING && ! force) {
            if (! LanguageManager.getInstance().getString("backpack-updating").isEmpty()) {
                player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("backpack-updating")));
            }
            return;
        }
        // After opening, it records which backpack and which stack the player is using, marks the
        // backpack as used, and starts the cooldown only for non-forced opens.
        backpack.openFirstPage(player, true);
        BackpacksManager.getInstance().addBackpackUsedByPlayer(player.getUniqueId(), backpack.getBackpackUniqueId());
        BackpacksManager.getInstance().addPlayerBackpackUsedStack(player.getUniqueId(), item);
        backpack.updateUse();
        if (! force)
            BackpacksManager.getInstance().addPlayerCooldown(player.getUniqueId());
    }

    /**
     * Opens the backpack list GUI of the player with the given UUID for the viewer. A new GUI is
     * cached under the target's UUID; a cached one is opened only when it has finished loading.
     */
    public void openPlayerBackpackByUniqueId(Player player, UUID playerUniqueId) {
        if (! BackpacksManager.getInstance().hasPlayerBackpacksGUI(playerUniqueId)) {
            PlayerBackpacksGUI playerBackpacksGUI = new PlayerBackpacksGUI(playerUniqueId);
            if (playerBackpacksGUI.getCreationState() == State.LOADING) {
                player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("loading-in-progress")));
            }
            if (playerBackpacksGUI.hasBackpacks()) {
                // This return comes before the GUI is cached at the end of the block, so the next
                // call builds a new GUI.
                if (playerBackpacksGUI.isLoaded() && playerBackpacksGUI.getFirstPage() == null) {
                    player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("players-backpack-not-loaded")));
                    return;
                }
                // The GUI may still be loading, so opening is left to the polling in openIfLoaded.
                openIfLoaded(player, playerBackpacksGUI);
            } else {
                player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("player-not-created-backpacks")));
            }
            BackpacksManager.getInstance().addPlayerBackpacksGUI(playerBackpacksGUI);
            return;
        }
        PlayerBackpacksGUI playerBackpacksGUI = BackpacksManager.getInstance().getPlayerBackpackGUIFromMap(playerUniqueId);
        BackpacksManager.getInstance().addPlayerBackpacksGUI(playerBackpacksGUI);
        if (playerBackpacksGUI.hasBackpacks()) {
            // A cached GUI that is still loading opens nothing and sends no message.
            if (playerBackpacksGUI.isLoaded()) {
                if (playerBackpacksGUI.getFirstPage() == null) {
                    player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("players-backpack-not-loaded")));
                    return;
                }
                player.openInventory(playerBackpacksGUI.getFirstPage().getInventory());
            }
        } else {
            player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("player-not-created-backpacks")));
        }
    }

    /**
     * Works only for online players, since getPlayerExact finds only online players by exact name.
     * The offline message has %player% replaced with the name given.
     */
    public void openPlayerBackpackByName(Player player, String playerName) {
        Player viewPlayer = Bukkit.getPlayerExact(playerName);
        if (viewPlayer == null) {
            player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("player-is-offline").replace("%player%", playerName)));
            return;
        }
        UUID viewPlayerUniqueId = viewPlayer.getUniqueId();
        if (! BackpacksManager.getInstance().hasPlayerBackpacksGUI(viewPlayerUniqueId)) {
            PlayerBackpacksGUI playerBackpacksGUI = new PlayerBackpacksGUI(viewPlayerUniqueId);
            if (playerBackpacksGUI.getCreationState() == State.LOADING) {
                player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("loading-in-progress")));
            }
            if (playerBackpacksGUI.hasBackpacks()) {
                // Unlike the UUID variant, this does not check for a loaded GUI with no first page
                // first; openIfLoaded reports that case itself.
                openIfLoaded(player, playerBackpacksGUI);
            } else {
                player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("player-not-created-backpacks")));
            }
            BackpacksManager.getInstance().addPlayerBackpacksGUI(playerBackpacksGUI);
            return;
        }
        PlayerBackpacksGUI playerBackpacksGUI = BackpacksManager.getInstance().getPlayerBackpackGUIFromMap(viewPlayerUniqueId);
        // Only the cached path refreshes the GUI's last-use time.
        playerBackpacksGUI.updateLastUse();
        if (playerBackpacksGUI.hasBackpacks()) {
            // This path does not check isLoaded; it checks only whether a first page exists.
            if (playerBackpacksGUI.getFirstPage() == null) {
                player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("players-backpack-not-loaded")));
                return;
            }
            player.openInventory(playerBackpacksGUI.getFirstPage().getInventory());
        } else {
            player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("player-not-created-backpacks")));
        }
        BackpacksManager.getInstance().addPlayerBackpacksGUI(playerBackpacksGUI);
    }

    // Retries every second, while the player is online, until the GUI has finished loading
    public void openIfLoaded(Player player, PlayerBackpacksGUI playerBackpacksGUI) {
        // Waits 20 ticks per attempt, and each retry schedules a new one-shot task. It stops
        // without any message once the player is offline.
        Bukkit.getScheduler().runTaskLater(BackpackPlus.getInstance(), () -> {
            if (playerBackpacksGUI.isLoaded()) {
                if (playerBackpacksGUI.getFirstPage() == null)
                    player.sendMessage(Text.setColour(LanguageManager.getInstance().getString("players-backpack-not-loaded")));
                else
                    player.openInventory(playerBackpacksGUI.getFirstPage().getInventory());
            }
            else if (player.isOnline())
                openIfLoaded(player, playerBackpacksGUI);
        }, 20);
    }

    /**
     * Adds the last_player_uuid column to the backpacks table if it is missing, with a separate
     * existence check for MySQL and for SQLite. Any SQLException is logged, not thrown.
     */
    public final void addLastPlayerUUIDColumnIfNotExists() {
        Type dbType = DatabaseManager.getInstance().getType();
        // Looks only in the schema that DATABASE() returns, the schema of the current connection.
        String checkColumnSQLMySQL = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS " +
                "WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'backpacks' AND COLUMN_NAME = 'last_player_uuid'";
        String checkColumnSQLSQLite = "PRAGMA table_info(backpacks)";
        // 36 characters fit a UUID string: 32 hex digits plus 4 hyphens.
        String alterTableSQL = "ALTER TABLE backpacks ADD COLUMN last_player_uuid VARCHAR(36)";
        String checkColumnSQL;
        if (dbType == Type.MYSQL)
            checkColumnSQL = checkColumnSQLMySQL;
        else if (dbType == Type.SQLITE)
            checkColumnSQL = checkColumnSQLSQLite;
        else {
            // Other database types are logged and skipped, so the column is not added for them.
            BackpackPlus.getInstance().getLogger().warning("Unsupported database type: " + dbType);
            return;
        }
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            // Only the result set and statement are closed in finally. The connection is the
            // current one from DatabaseManager, which the other queries here also use.
            connection = DatabaseManager.getInstance().getCurrentConnection().getConnection();
            statement = connection.prepareStatement(checkColumnSQL);
            boolean columnExists = false;
            rs = statement.executeQuery();
            if (dbType == Type.MYSQL) {
                // COUNT(*) returns a single row, and any count above 0 means the column exists.
                if (rs.next()) {
                    int count = rs.getInt(1);
                    columnExists = count > 0;
                }
            } else if (dbType == Type.SQLITE) {
                while (rs.next()) {
                    String columnName = rs.getString("name");
                    if ("last_player_uuid".equalsIgnoreCase(columnName)) {
                        columnExists = true;
                        break;
                    }
                }
            }
            if (!columnExists) {
                // The ALTER runs on its own Statement, which try-with-resources closes.
                try (Statement alterStatement = connection.createStatement()) {
                    alterStatement.executeUpdate(alterTableSQL);
                    BackpackPlus.getInstance().getLogger().info("Added Missing Column last_player_uuid to database");
                }
            }
        } catch (SQLException ex) {
            BackpackPlus.getInstance().getLogger().warning("Error when modifying a table: " + ex.getMessage());
        } finally {
            // Each close has its own try, so a failed ResultSet close still lets the statement
            // close.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    BackpackPlus.getInstance().getLogger().warning("Error when closing ResultSet: " + e.getMessage());
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    BackpackPlus.getInstance().getLogger().warning("Error when closing PreparedStatement: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns null until a BackpacksManager has been constructed.
     */
    public static BackpacksManager getInstance() {
        return instance;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers show up in every method here;
     * the getters below behave the same way.
     */
    public HashMap<UUID, PlayerBackpacksGUI> getPlayersBackpacksGUI() {
        return playersBackpacksGUI;
    }

    public HashMap<Integer, BackpackSettings> getBackpackSettings() {
        return backpackSettings;
    }

    public List<ItemStack> getBackpackList() {
        return backpackList;
    }

    /**
     * The same map that backpackIsLoaded and closeAllBackpacks read.
     */
    public HashMap<UUID, Backpack> getBackpacks() {
        return backpacks;
    }

    /**
     * The same list that the loading checks in openPlayerBackpack use.
     */
    public List<UUID> getBackpacksLoading() {
        return backpacksLoading;
    }

    /**
     * The key getters let other classes read the same tags that this class writes.
     */
    public NamespacedKey getBackpackUniqueIdKey() {
        return backpackUniqueIdKey;
    }

    public NamespacedKey getBackpackUsedKey() {
        return backpackUsedKey;
    }

    public NamespacedKey getBackpackTierKey() {
        return backpackTierKey;
    }

    public NamespacedKey getDatabaseKey() {
        return databaseKey;
    }
}
