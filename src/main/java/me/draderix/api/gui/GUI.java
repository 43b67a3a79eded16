/*
 * Splits a number of items into numbered inventory pages, then adds previous/next buttons and
 * filler panes when there are at least two pages. createPages or prepareCreatePage give a callback
 * each page's index, size and title; the callback builds the Page with createPage and stores it
 * with setPage, and the button and fill methods only act on pages already in the map. openGUI
 * fires a cancellable GUIOpenEvent before showing a page and records the player in viewers, which
 * closeInventories later uses.
 */
package me.draderix.api.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import me.draderix.api.gui.basic.BasicGuiItems;
import me.draderix.api.gui.basic.GlassColors;
import me.draderix.api.gui.button.Button;
import me.draderix.api.gui.button.ButtonActionKey;
import me.draderix.api.gui.events.GUIOpenEvent;
import me.draderix.api.gui.interfaces.PageCreationCallback;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class GUI {

    /**
     * Default gui settings:
     * max slots: 54
     *
     */

    public final HashMap<Integer, Page> pages;
    /**
     * Filled only by openGUI; page switches made by the built-in buttons open inventories directly
     * and add nobody here.
     */
    protected List<Player> viewers;
    /**
     * When true, openGUI returns without opening anything; no other method checks it.
     */
    private boolean locked;
    /**
     * Number of counted content slots fillInTheExcess leaves alone before it starts filling;
     * createPages ignores it.
     */
    private int maxCapacity = 54;
    private boolean logs = false;

    public GUI() {
        this.pages = new HashMap<>();
        this.viewers = new ArrayList<>();
    }


    /**
     * @return first inventory
     */

    @Nullable
    public Page getFirstPage() {
        return pages.get(0);
    }

    /**
     * @param pageIndex index of inventory page ***Inventory page starts from 0***
     */

    @Nullable
    public Page getPage(int pageIndex){
        return pages.get(pageIndex);
    }


    public List<Page> getPages(){
        // A fresh list each call, so changing it leaves the page map alone; order is the HashMap's
        // iteration order.
        return new ArrayList<>(pages.values());
    }



    public boolean hasPageNext(int index){
        // Assumes pages are keyed 0 to size-1 with no gaps: with 3 pages, index 1 gives 3 > 2,
        // true, and index 2 gives false.
        return pages.size() > index + 1;
    }
    public boolean hasPagePrevious(int index){
        return index > 0;
    }


    /**
     * Method is using for divide your array (items) into pages in your inventory
     * if array size is higher than 54 the items are spread over several inventory pages
     *
     * @param capacity integer capacity is all items needed for create for instance if you have 99 elements they are spread over pages of 45 item slots each (99 / 45 = 2,2 aka 3 pages of inventories)
     * @param title String title of inventory
     * @param callback PageCreationCallback is executing when page is created.
     *
     */

    public void createPages(int capacity,String title, PageCreationCallback callback){
        // Example: 99 items need 54-slot pages and, being over 54, 45 item slots each, so 3 pages;
        // 20 items give one 27-slot page, and 0 items give zero pages, so the callback never runs.
        final int requirePages = requiredPages(capacity);
        final int requirePageSize = requirePageSize(capacity);

        // Every call gets the same size, and the callback must create and register the Page
        // itself.
        for(int pageIndex = 0; pageIndex < requirePages; ++pageIndex){
            String pageTitle = replacePageIndexOnTitle(title,pageIndex,requirePages);
            callback.execute(pageIndex,requirePageSize,pageTitle);
        }
    }

    /**
     * Single-page form of createPages for callers that already know the size and page count; only
     * the title placeholders are resolved here.
     */
    public void prepareCreatePage(int pageIndex, int pageSize, int requirePages,String title, PageCreationCallback callback){
        title = replacePageIndexOnTitle(title,pageIndex,requirePages);
        callback.execute(pageIndex,pageSize,title);
    }

    public Page createPage(InventoryHolder inventoryHolder, int index, int size, String title){
        return new Page(inventoryHolder,index,size,title);
    }

    public void fillInTheExcess(ItemStack fillStack){
        int totalSize = 0;

        if(pages.isEmpty()) return;
        // The running count carries over from page to page in the map's iteration order.
        for(Page page : pages.values()){
            final var currentInventory = page.getInventory();

            for (int slot = 0; slot < currentInventory.getSize(); slot++) {
                ItemStack slotItem = currentInventory.getItem(slot);

                // Once the limit is reached every further slot, bottom row included, gets
                // fillStack; the test runs before the increment, so with maxCapacity 50 and
                // 54-slot pages, if page 0 comes first it counts 45 slots and filling starts at
                // slot 5 of the next page.
                if(totalSize >= maxCapacity) {
                    // The first page button or GUI item met after the limit ends the whole method,
                    // so later slots and pages stay unfilled.
                    if (BasicGuiItems.getInstance().isPageButtonItem(slotItem) || BasicGuiItems.getInstance().isGuiItem(slotItem)) return;
                    currentInventory.setItem(slot,fillStack);
                }

                //bottom row is reserved for page buttons and is not counted
                if(currentInventory.getSize() > 9){
                    // On a 54-slot page these are slots 45 to 53; a 9-slot page has no such row,
                    // so all its slots are counted.
                    if (slot == currentInventory.getSize() - 9) continue;

                    if (slot == currentInventory.getSize() - 8) continue;

                    if (slot == currentInventory.getSize() - 7) continue;

                    if (slot == currentInventory.getSize() - 6) continue;

                    if (slot == currentInventory.getSize() - 5) continue;

                    if (slot == currentInventory.getSize() - 4) continue;

                    if (slot == currentInventory.getSize() - 3) continue;

                    if (slot == currentInventory.getSize() - 2) continue;

                    if (slot == currentInventory.getSize() - 1) continue;

                    if (slot == currentInventory.getSize()) continue;
                }
                ++totalSize;
            }
        }
    }



    public boolean hasPages(){
        return !this.pages.isEmpty();
    }


    /**
     *If you want to set your choosen inventory
     * @param page to save for array for future controlling
     */

    public void setPage(Page page){
        // A page whose index is already in the map replaces the old one.
        this.pages.put(page.getIndex(),page);
    }


    public String replacePageIndexOnTitle(String title, int currentPage, int maxPages){
        // Page numbers shown to players are 1-based: "Shop %page%/%max_pages%" with currentPage 0
        // and maxPages 3 becomes "Shop 1/3".
        title = title.replace("%page%",currentPage+1 + "");
        title = title.replace("%max_pages%",maxPages + "");
        return title;
    }

    public void openGUI(Player player, int pageIndex){
        // A locked GUI, a missing page or a cancelled event each leave the player's view unchanged
        // and the player unlisted.
        if(this.locked) return;

        Page inventoryPage = getPage(pageIndex);

        if(inventoryPage == null) return;

        GUIOpenEvent guiOpenEvent = new GUIOpenEvent(this,inventoryPage,player);
        Bukkit.getPluginManager().callEvent(guiOpenEvent);
        if(guiOpenEvent.isCancelled()) return;

        player.openInventory(inventoryPage.getInventory());

        if(!viewers.contains(player)) viewers.add(player);
    }

    public void closeInventories(){
        if(viewers.isEmpty()) return;
        // Only players whose top inventory is still one of these pages are closed; others have
        // moved on and are just dropped from the list.
        viewers.stream().filter(viewer -> pages.values().stream()
                .anyMatch(page -> page.getInventory().equals(viewer.getOpenInventory().getTopInventory())))
                .forEach(HumanEntity::closeInventory);
        viewers.clear();
    }

    public int requirePageSize(int size){
        // Smallest of 9, 27 or 54 slots that fits; anything from 28 up, including sizes over 54,
        // gets 54.
        if(size <= 9) return 9;
        else if(size <= 27) return 27;
        return 54;
    }

    public int requiredPages(int size){
        final int requiredPageSize = requirePageSize(size);
        // Above 54 items the bottom row of each page is reserved for navigation, leaving 45 item
        // slots per page.
        final boolean isRequireButtons = size > 54;
        return (int)Math.ceil( (double)size / (requiredPageSize - (isRequireButtons ? 9 : 0))); /* how many pages will be needed */
    }


    public void addButtonsIfNeed(){
        if(pages.isEmpty()) return;

        if(pages.size() < 2) return;


            ItemStack previousPageIcon = BasicGuiItems.getInstance().basicPreviousPageButton();
            ItemStack nextPageIcon = BasicGuiItems.getInstance().basicNextPageButton();

            // Every page gets both buttons, first and last included; a click returns without
            // effect when the neighbouring index has no page.
            for(Page page : pages.values()){

                // Slots 45 and 53 and the 46-52 fill assume 54-slot pages, which requirePageSize
                // gives for more than 54 items.
                Button pagePreviousButton = new Button(page, ButtonActionKey.PAGE_PREVIOUS_KEY,previousPageIcon,new ClickType[]{ClickType.LEFT}) {
                    @Override
                    public void onButtonClick(Page page, Player player, Event event) {

                        Page previous = GUI.this.getPage(page.getIndex() - 1);
                        if(previous == null) return;

                        this.getOnClickSound().playSound(player);
                        player.openInventory(previous.getInventory());
                    }
                };
                // The icon is placed first, then the callback registers the button; calling this
                // method again appends a second button to the slot, and Page.getButton returns the
                // first that accepts the click.
                page.setItem(45, pagePreviousButton.getButtonIcon(), (slot,itemStack) -> {
                    page.addButton(slot,pagePreviousButton);
                });

                Button pageNextButton = new Button(page, ButtonActionKey.PAGE_NEXT_KEY,nextPageIcon,new ClickType[]{ClickType.LEFT}) {
                    @Override
                    public void onButtonClick(Page page, Player player, Event event) {
                        Page next = GUI.this.getPage(page.getIndex() + 1);
                        if(next == null) return;

                        this.getOnClickSound().playSound(player);
                        player.openInventory(next.getInventory());
                    }
                };
                page.setItem(53, pageNextButton.getButtonIcon(), (slot,itemStack) -> {
                    page.addButton(slot,pageNextButton);
                });
                // The seven slots between the two buttons get black glowing panes.
                page.fillInventory(BasicGuiItems.getInstance().createBlankStainedGlassPane(GlassColors.Black,true),46,52);
            }
    }


    public void addButtonsIfNeed(GlassColors buttonFillColour, boolean glow){
        if(pages.isEmpty()) return;

        if(pages.size() < 2) return;


        ItemStack previousPageIcon = BasicGuiItems.getInstance().basicPreviousPageButton();
        ItemStack nextPageIcon = BasicGuiItems.getInstance().basicNextPageButton();


        for(Page page : pages.values()){

            Button pagePreviousButton = new Button(page, ButtonActionKey.PAGE_PREVIOUS_KEY,previousPageIcon,new ClickType[]{ClickType.LEFT}) {
                @Override
                public void onButtonClick(Page page, Player player, Event event) {
                    Page previous = GUI.this.getPage(page.getIndex() - 1);
                    if(previous == null) return;

                    this.getOnClickSound().playSound(player);
                    player.openInventory(previous.getInventory());
                }
            };
            page.setItem(45, pagePreviousButton.getButtonIcon(), (slot,itemStack) -> {
                page.addButton(slot,pagePreviousButton);
            });

            Button pageNextButton = new Button(page, ButtonActionKey.PAGE_NEXT_KEY,nextPageIcon,new ClickType[]{ClickType.LEFT}) {
                @Override
                public void onButtonClick(Page page, Player player, Event event) {
                    Page next = GUI.this.getPage(page.getIndex() + 1);
                    if(next == null) return;

                    this.getOnClickSound().playSound(player);
                    player.openInventory(next.getInventory());
                }
            };
            page.setItem(53, pageNextButton.getButtonIcon(), (slot,itemStack) -> {
                page.addButton(slot,pageNextButton);
            });
            page.fillInventory(BasicGuiItems.getInstance().createBlankStainedGlassPane(buttonFillColour,glow),46,52);
        }
    }


    /**
     * Same layout, but each click sets the button's sound from sounds before playing it: the only
     * entry when there is one, otherwise a random index from 0 to length-1, drawn from one Random
     * shared by all these buttons.
     */
    public void addButtonsIfNeed(GlassColors buttonFillColour, boolean glow, Sound... sounds){
        if(pages.isEmpty()) return;

        if(pages.size() < 2) return;

        Random random = new Random();

        ItemStack previousPageIcon = BasicGuiItems.getInstance().basicPreviousPageButton();
        ItemStack nextPageIcon = BasicGuiItems.getInstance().basicNextPageButton();


        for(Page page : pages.values()){

            Button pagePreviousButton = new Button(page, ButtonActionKey.PAGE_PREVIOUS_KEY,previousPageIcon,new ClickType[]{ClickType.LEFT}) {
                @Override
                public void onButtonClick(Page page, Player player, Event event) {
                    Page previous = GUI.this.getPage(page.getIndex() - 1);
                    if(previous == null) return;

                    // With no sounds passed, nextInt(0, 0) throws IllegalArgumentException when
                    // the button is clicked.
                    this.getOnClickSound().setSound(sounds[sounds.length == 1 ? 0 : random.nextInt(0,sounds.length)]);
                    this.getOnClickSound().playSound(player);
                    player.openInventory(previous.getInventory());
                }
            };
            page.setItem(45, pagePreviousButton.getButtonIcon(), (slot,itemStack) -> {
                page.addButton(slot,pagePreviousButton);
            });

            Button pageNextButton = new Button(page, ButtonActionKey.PAGE_NEXT_KEY,nextPageIcon,new ClickType[]{ClickType.LEFT}) {
                @Override
                public void onButtonClick(Page page, Player player, Event event) {
                    Page next = GUI.this.getPage(page.getIndex() + 1);
                    if(next == null) return;

                    this.getOnClickSound().setSound(sounds[sounds.length == 1 ? 0 : random.nextInt(0,sounds.length)]);
                    this.getOnClickSound().playSound(player);
                    player.openInventory(next.getInventory());
                }
            };
            page.setItem(53, pageNextButton.getButtonIcon(), (slot,itemStack) -> {
                page.addButton(slot,pageNextButton);
            });
            page.fillInventory(BasicGuiItems.getInstance().createBlankStainedGlassPane(buttonFillColour,glow),46,52);
        }
    }


    /**
     * Uses Bukkit's own viewer list of each page inventory, so it also counts players who reached
     * a page through the buttons and are not in viewers.
     */
    public boolean hasViewers(){
        for(Page page : pages.values()){
            Inventory inv = page.getInventory();
            if(!inv.getViewers().isEmpty()) return true;
        }
        return false;
    }


    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }


    public int getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(int maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public void setLogs(boolean logs) {
        this.logs = logs;
    }
}
