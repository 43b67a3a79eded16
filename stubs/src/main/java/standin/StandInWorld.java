// Stand-in server for BackpackPlus: the one world, where dropped items are kept.
package standin;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class StandInWorld implements World {

    private final String name;
    private final List<Item> droppedItems = new CopyOnWriteArrayList<>();

    StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        // Only a clone of the stack is recorded in a list and printed, whereas Bukkit's
        // World.dropItem spawns an item entity in the world.
        StandInItem entity = new StandInItem(location, item.clone());
        droppedItems.add(entity);
        System.out.println("dropped " + item.getAmount() + " x " + item.getType() + describe(item) + " at " + location);
        return entity;
    }

    public List<Item> getDroppedItems() {
        return droppedItems;
    }

    static String describe(ItemStack item) {
        return item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                ? " \"" + ChatColor.stripColor(item.getItemMeta().getDisplayName()) + "\"" : "";
    }

    /** An item lying in the world. */
    static final class StandInItem implements Item {
        private final UUID id = UUID.randomUUID();
        private final Location location;
        private ItemStack stack;

        StandInItem(Location location, ItemStack stack) {
            this.location = location;
            this.stack = stack;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public World getWorld() {
            return location.getWorld();
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public void sendMessage(String message) {
        }

        @Override
        public String getName() {
            return "Item";
        }

        @Override
        public boolean hasPermission(String permission) {
            return false;
        }

        @Override
        public boolean isOp() {
            return false;
        }
    }
}
