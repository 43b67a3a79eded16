/*
 * Holds plugin options in public static fields that start with defaults and are replaced by load.
 * Load reads each key through getAndSaveIfNotExists with a default and a description, then logs
 * the missing-field count. Other code reads the fields directly, so they hold the built-in
 * defaults until load runs.
 */
package pl.draderix.backpackplus.settings;

import me.draderix.utils.config.ConfigValues;

import org.bukkit.plugin.Plugin;

import pl.draderix.backpackplus.BackpackPlus;

public class Settings extends ConfigValues {
    /**
     * Set by the constructor; getInstance is null before one is built.
     */
    private static Settings instance;

    /**
     * Each default appears twice, here and in load; changing only one makes the pre-load value
     * differ from the default passed to the config.
     */
    public static String CRAFTING_EDIT_GUI = "&8Crafting&7: %crafting%";
    public static String CHOSE_CRAFTING_GUI = "&8Backpack crafting &7(%page%/%max_pages%)";
    public static String BACKPACK_MATERIAL = "BROWN_DYE";
    public static boolean RETURNS_ITEMS_ON_CLOSE = true;
    public static String COLOUR_OVERFILL_SLOTS = "Black";
    public static boolean COLOUR_OVERFILL_SLOTS_GLOW = false;
    public static String FILLING_COLOR_BUTTONS = "Black";
    public static boolean FILLING_COLOR_BUTTONS_GLOW = false;
    /**
     * Seconds, which the cache-clear task converts to milliseconds and compares with idle time,
     * e.g. 300 unloads what has been unused for five minutes.
     */
    public static int CACHE_CLEAR_FREQUENCY = 300;

    public Settings(Plugin plugin) {
        super(plugin);
        instance = this;
    }

    public void load() {
        CRAFTING_EDIT_GUI = getAndSaveIfNotExists("Gui.crafting-edit-title",
                "&8Crafting&7: %crafting%",
                "Title of the recipe editor, %crafting% is the backpack name");
        CHOSE_CRAFTING_GUI = getAndSaveIfNotExists("Gui.chose-crafting-title",
                "&8Backpack crafting &7(%page%/%max_pages%)",
                "Title of the backpack choice GUI of /backpack crafting");
        BACKPACK_MATERIAL = getAndSaveIfNotExists("backpack-material",
                "BROWN_DYE",
                "Material of backpacks that are not skulls");
        RETURNS_ITEMS_ON_CLOSE = getAndSaveIfNotExists("returns-items-on-close",
                true,
                "Cancel in the recipe editor gives back the items added to the grid");
        COLOUR_OVERFILL_SLOTS = getAndSaveIfNotExists("Gui.colour-overfill-slots",
                "Black",
                "Glass colour of unused slots: White, Red, Orange, Pink, Yellow, Lime, Green, Light_Blue, Cyan, Blue, Magenta, Purple, Brown, Gray, Light_Gray, Black");
        COLOUR_OVERFILL_SLOTS_GLOW = getAndSaveIfNotExists("Gui.colour-overfill-slots-glow",
                false,
                "Unused slots glow");
        FILLING_COLOR_BUTTONS = getAndSaveIfNotExists("Gui.filling-color-buttons",
                "Black",
                "Glass colour between the page buttons");
        FILLING_COLOR_BUTTONS_GLOW = getAndSaveIfNotExists("Gui.filling-color-buttons-glow",
                false,
                "Glass between the page buttons glows");
        CACHE_CLEAR_FREQUENCY = getAndSaveIfNotExists("cache-clear-frequency",
                300,
                "Seconds after which unused backpacks and GUIs are saved and unloaded");
        // getMissingFields is read after every key has been requested, so the count covers this
        // whole load.
        if (getMissingFields() == 0)
            BackpackPlus.getInstance().getLogger().info("[Settings] Configuration loaded successfully. No missing fields detected.");
        else
            BackpackPlus.getInstance().getLogger().info("[Settings] Configuration loaded. " + getMissingFields() +
                    " missing fields have been added to the configuration.");
    }

    public static Settings getInstance() {
        return instance;
    }
}
