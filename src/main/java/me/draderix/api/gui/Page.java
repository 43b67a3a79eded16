/*
 * Wraps one Bukkit inventory with a title, size and index, plus per-slot button lists looked up by
 * click type. Changing the title or size builds a new inventory and copies the overlapping slots,
 * so a player who already has the old inventory open keeps viewing the old object.
 */
package me.draderix.api.gui;

import java.util.Arrays;
import java.util.HashMap;

import me.draderix.api.gui.button.Button;
import me.draderix.api.gui.interfaces.SetItemInGUICallback;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class Page {

    private final InventoryHolder inventoryHolder;
    /**
     * Buttons keep insertion order; getButton returns the first one accepting the click type.
     */
    protected final HashMap<Integer, Button[]> buttons;
    private final int index;
    private String title;
    private int size;
    private Inventory inventory;

    public Page(InventoryHolder inventoryHolder,int index,int size,String title){
        this.inventoryHolder = inventoryHolder;
        this.index = index;
        this.buttons = new HashMap<>();
        this.title = title;
        this.size = size;
        updateInventory();
    }


    /**
     * Appends rather than replaces, so buttons for different click types can share a slot;
     * setButton replaces the whole array.
     */
    public void addButton(int slot, Button button){
        Button[] existingButtons = buttons.get(slot);

        if (existingButtons != null) {
            int length = existingButtons.length;
            Button[] newButtons = Arrays.copyOf(existingButtons, length + 1);
            newButtons[length] = button;
            buttons.put(slot, newButtons);
        } else {
            buttons.put(slot, new Button[]{button});
        }
    }

    public void setButton(int slot, Button... buttons){
        this.buttons.put(slot,buttons);
    }


    @Nullable
    public Button getButton(int slot,ClickType clickType){
        Button[] existingButtons = buttons.get(slot);
        if(existingButtons != null){
            for (Button button : existingButtons) {
                if (button.hasAction(clickType)) {
                    return button;
                }
            }
        }
        return null;
    }

    public void setTitle(String title) {
        this.title = title;
        updateInventory();
    }

    public void setSize(int size) {
        this.size = size;
        updateInventory();
    }

    protected void updateInventory(){
        Inventory oldInventory = this.inventory;
        this.inventory = Bukkit.createInventory(inventoryHolder, this.size,this.title);
        if(oldInventory == null) return;
        // Only slots present in both are copied: shrinking 54 to 27 keeps slots 0 to 26.
        for(int i = 0; i < Math.min(oldInventory.getSize(), this.size); ++i) inventory.setItem(i, oldInventory.getItem(i));
    }

    /**
     * The item is placed before the callback runs with the same slot and stack; GUI uses this to
     * register buttons.
     */
    public void setItem(int slot, ItemStack stack, SetItemInGUICallback callback){
        inventory.setItem(slot, stack);
        callback.execute(slot,stack);
    }

    public ItemStack getItem(int slot){
        return inventory.getItem(slot);
    }

    public void addItem(ItemStack... stack){
        // Items that did not fit, which Bukkit returns, are discarded here.
        inventory.addItem(stack);
    }

    /**
     * Both ends are inclusive and clamped: 46 to 52 fills seven slots on a 54-slot page, but on a
     * 27-slot page the end becomes 26 and nothing is filled.
     */
    public void fillInventory(ItemStack stack,int startSlot, int endSlot){
        startSlot = Math.max(0,startSlot);
        endSlot = Math.min(endSlot,size - 1);
        for(int i = startSlot; i <= endSlot; ++i) inventory.setItem(i,stack);
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return size;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
