// Stand-in server for BackpackPlus: a connected player (inventory, open window, clicks, crafting, anvil, chat).
package standin;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.profile.PlayerProfile;

import net.md_5.bungee.api.chat.BaseComponent;

public class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final StandInPlayerInventory inventory;
    private final InventoryView defaultView;
    private InventoryView view;
    private ItemStack cursor;
    private volatile boolean online;
    private boolean op;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final Set<NamespacedKey> recipes = ConcurrentHashMap.newKeySet();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<String> resourcePacks = new CopyOnWriteArrayList<>();
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent... components) {
            StandInPlayer.this.sendMessage(BaseComponent.toPlainText(components));
        }
    };

    StandInPlayer(StandInServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.inventory = new StandInPlayerInventory(this);
        this.defaultView = new InventoryView(new StandInInventory(this, 5, "Crafting"), inventory, this, "Crafting");
        this.view = defaultView;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    // ---- test-facing actions ----

    /** Chat lines received, colour codes stripped. */
    public List<String> getMessages() {
        return messages;
    }

    public void grant(String permission) {
        permissions.add(permission.toLowerCase(Locale.ROOT));
    }

    /** The URL of the last resource pack sent, or null. */
    public String getResourcePackUrl() {
        return resourcePacks.isEmpty() ? null : resourcePacks.get(resourcePacks.size() - 1);
    }

    /** Right-click in the air with the main hand. */
    public PlayerInteractEvent rightClick() {
        ItemStack hand = inventory.getItemInMainHand();
        // Fires even with an empty hand (null item) and nothing follows; a real client sends
        // nothing for an empty-handed right-click in air, so no event comes.
        PlayerInteractEvent event = new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR,
                isEmpty(hand) ? null : hand, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        return event;
    }

    public InventoryClickEvent click(int rawSlot, ClickType type) {
        return click(rawSlot, type, -1);
    }

    /** A click in the open window; unless cancelled, the plain vanilla move follows. */
    public InventoryClickEvent click(int rawSlot, ClickType type, int hotbarButton) {
        InventoryView window = view;
        InventoryClickEvent event = new InventoryClickEvent(window, rawSlot, type);
        server.getPluginManager().callEvent(event);
        Inventory clicked = window.getInventory(rawSlot);
        if (event.isCancelled() || clicked == null) {
            return event;
        }
        int slot = window.convertSlot(rawSlot);
        ItemStack current = clicked.getItem(slot);
        switch (type) {
            case LEFT, RIGHT -> pickOrPlace(clicked, slot, isEmpty(current) ? null : current, type == ClickType.RIGHT);
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                // Shift-clicks in the player's own window do nothing here, while a server moves
                // the stack between hotbar and main inventory.
                if (!isEmpty(current) && window != defaultView) {
                    Inventory other = clicked == window.getTopInventory() ? window.getBottomInventory()
                            : window.getTopInventory();
                    Map<Integer, ItemStack> left = other.addItem(current.clone());
                    clicked.setItem(slot, left.isEmpty() ? null : left.values().iterator().next());
                }
            }
            case NUMBER_KEY -> {
                if (hotbarButton < 0 || hotbarButton > 8) {
                    break;
                }
                ItemStack fromHotbar = copy(inventory.getItem(hotbarButton));
                ItemStack fromSlot = copy(current);
                clicked.setItem(slot, fromHotbar);
                inventory.setItem(hotbarButton, fromSlot);
            }
            // Other click kinds, such as drops and double-clicks, change nothing here after the
            // event, unlike on a server.
            default -> {
            }
        }
        return event;
    }

    private void pickOrPlace(Inventory clicked, int slot, ItemStack current, boolean right) {
        if (cursor == null) {
            if (current == null) {
                return;
            }
            ItemStack picked = current.clone();
            int take = right ? (current.getAmount() + 1) / 2 : current.getAmount();
            picked.setAmount(take);
            if (take == current.getAmount()) {
                clicked.setItem(slot, null);
            } else {
                current.setAmount(current.getAmount() - take);
            }
            cursor = picked;
        } else if (current == null || current.isSimilar(cursor)) {
            int inSlot = current == null ? 0 : current.getAmount();
            int move = Math.min(cursor.getMaxStackSize() - inSlot, right ? 1 : cursor.getAmount());
            if (move <= 0) {
                return;
            }
            ItemStack placed = cursor.clone();
            placed.setAmount(inSlot + move);
            clicked.setItem(slot, placed);
            cursor.setAmount(cursor.getAmount() - move);
            if (cursor.getAmount() <= 0) {
                cursor = null;
            }
        } else {
            ItemStack taken = current.clone();
            clicked.setItem(slot, cursor);
            cursor = taken;
        }
    }

    /** Crafts in a workbench: the matrix (9 stacks, null or AIR for empty) gets the matching server recipe's result. */
    public ItemStack craft(ItemStack[] grid9) {
        StandInCraftingInventory table = new StandInCraftingInventory(null);
        InventoryView window = open(table, "Crafting");
        ItemStack[] matrix = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            matrix[i] = copy(grid9[i]);
        }
        table.setMatrix(matrix);
        // Only shaped recipes are tried, unmirrored, and the first in server order wins; a server
        // also matches shapeless recipes and mirrored shapes.
        Recipe recipe = server.getRecipes().stream()
                .filter(r -> r instanceof ShapedRecipe shaped && RecipeMatcher.matches(shaped, matrix))
                .findFirst().orElse(null);
        table.setRecipe(recipe);
        table.setResult(recipe == null ? null : recipe.getResult().clone());
        // No CraftItemEvent is fired; the result is handed over at once instead of when the result
        // slot is clicked.
        server.getPluginManager().callEvent(new PrepareItemCraftEvent(table, window));
        ItemStack result = table.getResult();
        if (isEmpty(result)) {
            result = null;
        } else {
            result = result.clone();
            give(result.clone());
            System.out.println(name + " crafted " + result.getAmount() + " x " + result.getType()
                    + StandInWorld.describe(result));
        }
        // Ingredients are neither consumed nor handed back: the matrix held clones of grid9 and is
        // simply emptied.
        table.setMatrix(new ItemStack[9]);
        closeInventory();
        return result;
    }

    /** Renames the item in an inventory slot in an anvil (empty name: display name removed); returns the new item. */
    public ItemStack renameInAnvil(int invSlot, String newName) {
        ItemStack item = inventory.getItem(invSlot);
        if (isEmpty(item)) {
            return null;
        }
        StandInAnvilInventory anvil = new StandInAnvilInventory(null);
        InventoryView window = open(anvil, "Repair");
        anvil.setItem(0, item.clone());
        anvil.setRenameText(newName);
        // The rename costs no experience levels and needs none, unlike a real anvil.
        ItemStack result = item.clone();
        ItemMeta meta = result.getItemMeta();
        meta.setDisplayName(newName == null || newName.isEmpty() ? null : newName);
        result.setItemMeta(meta);
        anvil.setItem(2, result);
        PrepareAnvilEvent event = new PrepareAnvilEvent(window, result);
        server.getPluginManager().callEvent(event);
        ItemStack done = event.getResult();
        anvil.clear();
        closeInventory();
        if (isEmpty(done)) {
            return null;
        }
        inventory.setItem(invSlot, done);
        System.out.println(name + " renamed slot " + invSlot + ":" + StandInWorld.describe(done));
        return inventory.getItem(invSlot);
    }

    /** Picks an item up from the ground (EntityPickupItemEvent); false when cancelled. */
    public boolean pickup(ItemStack stack) {
        StandInWorld.StandInItem item = new StandInWorld.StandInItem(getLocation(), stack.clone());
        EntityPickupItemEvent event = new EntityPickupItemEvent(this, item);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        System.out.println(name + " picked up " + stack.getAmount() + " x " + stack.getType());
        give(item.getItemStack());
        return true;
    }

    /** Leaves: fires PlayerQuitEvent, then closes the open window (as a server does), goes offline (stays known). */
    public void quit() {
        server.getPluginManager().callEvent(new PlayerQuitEvent(this));
        closeInventory();
        online = false;
        server.removeOnline(this);
    }

    private void give(ItemStack stack) {
        for (ItemStack left : inventory.addItem(stack).values()) {
            getWorld().dropItem(getLocation(), left);
        }
    }

    private static boolean isEmpty(ItemStack stack) {
        return stack == null || stack.getType() == Material.AIR || stack.getAmount() <= 0;
    }

    private static ItemStack copy(ItemStack stack) {
        return isEmpty(stack) ? null : stack.clone();
    }

    // ---- windows ----

    private InventoryView open(Inventory top, String title) {
        if (view != defaultView) {
            closeInventory();
        }
        // No InventoryOpenEvent is fired, so listeners cannot cancel an opening as they can on a
        // server.
        view = new InventoryView(top, inventory, this, title);
        top.getViewers().add(this);
        System.out.println(name + " opened: " + ChatColor.stripColor(title));
        return view;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        return open(inventory, inventory instanceof StandInInventory s ? s.getTitle() : "");
    }

    @Override
    public void closeInventory() {
        InventoryView window = view;
        if (window == defaultView) {
            return;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(window));
        window.getTopInventory().getViewers().remove(this);
        if (view == window) {
            view = defaultView;
        }
        if (cursor != null) {
            ItemStack back = cursor;
            cursor = null;
            give(back);
        }
        System.out.println(name + " closed: " + ChatColor.stripColor(window.getTitle()));
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public StandInPlayerInventory getInventory() {
        return inventory;
    }

    // ---- chat, permissions, commands ----

    @Override
    public void sendMessage(String message) {
        String plain = ChatColor.stripColor(message);
        messages.add(plain);
        System.out.println("[to " + name + "] " + plain);
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Ops pass every check and other players only names granted here; Bukkit also applies each
        // permission's default, so ops can lack default-false nodes and anyone gets default-true
        // ones.
        return op || permissions.contains(permission.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean performCommand(String command) {
        server.getLogger().info(name + " issued server command: /" + command.replaceFirst("^/", ""));
        return server.dispatchCommand(this, command);
    }

    // ---- the rest of Player ----

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return new StandInProfile(id, name);
    }

    @Override
    public StandInWorld getWorld() {
        return server.getWorld();
    }

    @Override
    public Location getLocation() {
        // A fixed point in the server's world; this player never moves.
        return new Location(server.getWorld(), 0, 64, 0);
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }

    /**
     * Both playSound overloads discard the sound: nothing is sent or recorded.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void playSound(Entity entity, Sound sound, float volume, float pitch) {
    }

    @Override
    public void setResourcePack(String url, byte[] hash, String prompt, boolean force) {
        // Only the URL is kept; hash, prompt and force have no effect.
        resourcePacks.add(url);
        System.out.println("[resource pack to " + name + "] " + url);
    }

    /** Newly discovered recipes must exist on the server and are shown as a client would; true when newly discovered. */
    @Override
    public boolean discoverRecipe(NamespacedKey recipe) {
        if (server.getRecipe(recipe) == null || !recipes.add(recipe)) {
            return false;
        }
        System.out.println("[recipe unlocked for " + name + "] " + recipe);
        return true;
    }

    @Override
    public boolean hasDiscoveredRecipe(NamespacedKey recipe) {
        return recipes.contains(recipe);
    }
}
