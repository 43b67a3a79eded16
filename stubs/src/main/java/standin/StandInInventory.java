// Stand-in server for BackpackPlus: a chest-like inventory (copies on set, live stacks on get, null for empty).
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final String title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // A null entry fails with NullPointerException here; Bukkit rejects it with
            // IllegalArgumentException.
            ItemStack item = items[i].clone();
            int max = item.getMaxStackSize();
            for (int s = 0; s < slots.length && item.getAmount() > 0; s++) {
                ItemStack slot = slots[s];
                if (slot != null && slot.isSimilar(item) && slot.getAmount() < max) {
                    int moved = Math.min(max - slot.getAmount(), item.getAmount());
                    slot.setAmount(slot.getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            for (int s = firstEmpty(); s >= 0 && item.getAmount() > 0; s = firstEmpty()) {
                ItemStack part = item.clone();
                part.setAmount(Math.min(max, item.getAmount()));
                slots[s] = part;
                item.setAmount(item.getAmount() - part.getAmount());
            }
            if (item.getAmount() > 0) {
                leftover.put(i, item);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    /** The live list: the server adds a viewer when it opens this inventory and removes it on close. */
    @Override
    public List<HumanEntity> getViewers() {
        return viewers;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
