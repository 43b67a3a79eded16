/*
 * Performs the plugin's startup sequence in a fixed order: default config, update check, settings,
 * language, database, then crafting, backpack tiers, GUIs, resource pack and event listeners.
 * Later steps depend on earlier ones; for example, AllBackpacksGUI queries the backpacks table
 * that initDatabase creates. If the database setup disables the plugin, the constructor stops
 * before anything else is registered. Backpack tiers are read from the backpack-tiers config
 * section, and missing keys are written back as defaults.
 */
package pl.draderix.backpackplus.init;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.draderix.api.database.DatabaseManager;
import me.draderix.api.database.DatabaseSettings;
import me.draderix.api.database.DatabaseType;
import me.draderix.api.database.enums.Type;
import me.draderix.utils.UpdateChecker;
import me.draderix.utils.text.Text;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

import pl.draderix.backpackplus.BackpackPlus;
import pl.draderix.backpackplus.BackpacksManager;
import pl.draderix.backpackplus.crafting.CraftingManager;
import pl.draderix.backpackplus.database.DatabaseConfigSettings;
import pl.draderix.backpackplus.gui.BackpacksChoseGUI;
import pl.draderix.backpackplus.gui.backpacksgui.AllBackpacksGUI;
import pl.draderix.backpackplus.language.LanguageManager;
import pl.draderix.backpackplus.listeners.CraftingListener;
import pl.draderix.backpackplus.listeners.PlayerInteractionListener;
import pl.draderix.backpackplus.listeners.PlayerItemMoveListener;
import pl.draderix.backpackplus.listeners.PlayerItemPickupListener;
import pl.draderix.backpackplus.listeners.PlayerJoinListener;
import pl.draderix.backpackplus.listeners.PlayerLeaveListener;
import pl.draderix.backpackplus.listeners.backpack.BackpackInventoryListener;
import pl.draderix.backpackplus.listeners.backpack.BackpackNameChangeListener;
import pl.draderix.backpackplus.listeners.backpack.ChangeBackpackCraftingListener;
import pl.draderix.backpackplus.listeners.backpack.ChoseBackpackListener;
import pl.draderix.backpackplus.listeners.backpack.ViewPlayerBackpacksListener;
import pl.draderix.backpackplus.listeners.backpack.ViewPlayersBackpacksListener;
import pl.draderix.backpackplus.resourcepack.ResourcepackProvider;
import pl.draderix.backpackplus.settings.BackpackSettings;
import pl.draderix.backpackplus.settings.Settings;

public class Initialize {

    private final Plugin plugin;

    public Initialize(Plugin plugin) {
        this.plugin = plugin;
        // Writes config.yml only when it is absent, so the settings and tier reads below always
        // have a file to load.
        plugin.saveDefaultConfig();
        new UpdateChecker(plugin, 109630).getLatestVersion(version -> {
            Logger logger = BackpackPlus.getInstance().getLogger();

            // Normalises the fetched version to its digit runs joined by dots, e.g. "v2.1.0-beta"
            // becomes "2.1.0". That result is compared case-insensitively with the plugin
            // description's version.
            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(version);
            StringBuilder result = new StringBuilder();


            while (matcher.find()) {
                result.append(matcher.group()).append(".");
            }

            // Drops the trailing dot that the loop appends after the last number.
            result = new StringBuilder(result.substring(0, result.length() - 1));

            if (BackpackPlus.getInstance().getDescription().getVersion().equalsIgnoreCase(result.toString())) {
                logger.info(Text.setColour("&6Plugin is up to date."));
            } else {
                logger.info(Text.setColour("=============================BackpackPlus============================="));
                // The raw fetched version is shown here, not the normalised one.
                logger.info(Text.setColour("&cPlugin has an update. (" + version + "&c)"));
                logger.info(Text.setColour("You can download from:"));
                logger.info(Text.setColour("https://legacy.curseforge.com/minecraft/bukkit-plugins/backpack-plus/"));
                logger.info(Text.setColour("https://www.spigotmc.org/resources/backpack-plus.109630/"));
                logger.info(Text.setColour("=============================BackpackPlus============================="));
            }
        });
        // Settings and language load before the database so later steps can read the configured
        // values.
        this.loadSettings();
        new LanguageManager();
        this.initDatabase();
        // initDatabase disables the plugin when table setup throws SQLException; returning here
        // keeps listeners and GUIs from being registered against a database that failed.
        if (!plugin.isEnabled()) return;

        new CraftingManager(plugin);
        this.loadBackpackSettings();
        new BackpacksChoseGUI();
        // Constructing the GUI immediately queries the backpacks table, so it must come after
        // initDatabase.
        new AllBackpacksGUI();
        new ResourcepackProvider();
        this.loadListeners();
    }

    /**
     * Picks the backend from config, stores its connection settings, connects and ensures the
     * backpacks table exists.
     */
    private void initDatabase() {
        new DatabaseConfigSettings(plugin);
        Type databaseType;
        try {
            // Any failure, including an unknown name or a missing value, falls back to SQLite with
            // a warning.
            databaseType = Type.valueOf(DatabaseConfigSettings.DATABASE_TYPE.toUpperCase());
        } catch (Exception ex) {
            databaseType = Type.SQLITE;
            plugin.getLogger().warning("Not valid or not supported database type: " + DatabaseConfigSettings.DATABASE_TYPE + ", SQLite used");
        }

        // Every type other than SQLite is configured with host, port, credentials and database
        // name as MySQL settings.
        if (databaseType == Type.SQLITE) {
            DatabaseSettings settings = new DatabaseSettings("backpack.db");
            DatabaseType.SQLITE.setSettings(settings);
        } else {
            DatabaseSettings settings = new DatabaseSettings(DatabaseConfigSettings.DATABASE_HOST,
                    DatabaseConfigSettings.DATABASE_PORT, DatabaseConfigSettings.DATABASE_USERNAME, DatabaseConfigSettings.DATABASE_PASSWORD, DatabaseConfigSettings.DATABASE_NAME);
            DatabaseType.MYSQL.setSettings(settings);
        }
        new DatabaseManager(databaseType, plugin.getLogger(), plugin.getDataFolder());
        DatabaseManager.getInstance().connect();
        try {
            if (DatabaseManager.getInstance().getType() == Type.SQLITE) {
                // The table schemas differ only in the auto-increment keyword. The MySQL version
                // also refreshes last_updated on every row update, while SQLite sets it only on
                // insert.
                DatabaseManager.getInstance().getCurrentConnection().executeUpdate("CREATE TABLE IF NOT EXISTS backpacks(id INTEGER PRIMARY KEY AUTOINCREMENT, backpackUUID VARCHAR(36), backpackOwnerUUID VARCHAR(36), content JSON, last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
            } else if (DatabaseManager.getInstance().getType() == Type.MYSQL) {
                DatabaseManager.getInstance().getCurrentConnection().executeUpdate("CREATE TABLE IF NOT EXISTS backpacks(id INTEGER PRIMARY KEY AUTO_INCREMENT, backpackUUID VARCHAR(36), backpackOwnerUUID VARCHAR(36), content JSON, last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP)");
            }
            // Runs after table creation so the extra column is checked against an existing table.
            BackpacksManager.getInstance().addLastPlayerUUIDColumnIfNotExists();
        } catch (SQLException ex) {
            plugin.getLogger().warning(ex.getLocalizedMessage());
            plugin.getServer().getPluginManager().disablePlugin(plugin);
        }
    }

    /**
     * Registers one backpack definition and item per key under backpack-tiers. When the section is
     * missing, no backpack is registered at all.
     */
    private void loadBackpackSettings() {
        FileConfiguration config = plugin.getConfig();

        if (!config.isSet("backpack-tiers")) {
            plugin.getLogger().warning("Failed to load backpacks, check config.yml, if you don't have a section called 'backpack-tiers' make a copy of the config.yml file and delete it then reload the server, Just remember you will have to re-set craftings etc.");
            return;
        }
        // Tier keys must parse as integers, e.g. "1", because Integer.parseInt below throws
        // NumberFormatException for any other key.
        for (String stringTier : config.getConfigurationSection("backpack-tiers").getKeys(false)) {
            String path = "backpack-tiers." + stringTier + ".";

            String displayName = config.getString(path + "displayName");

            // Missing keys are written as defaults and saved at once, so the file is rewritten
            // once per missing key.
            if (!config.isSet(path + "is-skull")) {
                config.set(path + "is-skull", false);
                plugin.saveConfig();
            }

            if (!config.isSet(path + "backpack-skull-hash")) {
                config.set(path + "backpack-skull-hash", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmIwOWRmOGYzODc1Yjk1YzlkMDU3NzI4MTUyZjlmNDRlNTQwZmQ3YWY4MjVkZjQ0YjNkYjQxNTVjY2VlYzQyOSJ9fX0=");
                plugin.saveConfig();
            }

            // A tier with a non-boolean is-skull value is skipped entirely, even though defaults
            // were already written for it.
            if (!config.isBoolean(path + "is-skull")) {
                plugin.getLogger().warning(String.format("Value: %s is not valid boolean use true or false. Path: %s", config.getString(path + "is-skull"), path + "is-skull"));
                continue;
            }

            boolean isSkull = config.getBoolean(path + "is-skull");

            String skullHash = config.getString(path + "backpack-skull-hash");

            int backpackTier = Integer.parseInt(stringTier);
            // getInt yields 0 when size is absent.
            int size = config.getInt(path + "size");
            // An "id" key takes priority over "modelId" when both are present.
            int modelId = config.contains(path + "id") ? config.getInt(path + "id") : config.getInt(path + "modelId");

            if (!config.isSet(path + "can-be-crafted")) {
                config.set(path + "can-be-crafted", true);
                plugin.saveConfig();
            }

            boolean canBeCrafted = config.getBoolean(path + "can-be-crafted");

            HashMap<Character, String> crafting = new HashMap<>();
            ConfigurationSection craftingSection = config.getConfigurationSection(path + "crafting");
            if (craftingSection != null) {
                for (String key : craftingSection.getKeys(false)) {
                    // Only the first character of each crafting key is used as the recipe symbol,
                    // so keys sharing a first character overwrite each other, with the later key
                    // winning.
                    char character = key.charAt(0);
                    crafting.put(character, config.getString(path + "crafting." + key));
                }
            }
            BackpackSettings backpackSettings;

            // A tier with guiTitle uses the constructor overload that takes a title; otherwise
            // that argument is left out.
            if (config.isSet(path + "guiTitle")) {
                String guiTitle = config.getString(path + "guiTitle");
                backpackSettings = new BackpackSettings(backpackTier, displayName, guiTitle, modelId, skullHash, size, crafting, isSkull, canBeCrafted);
            } else {
                backpackSettings = new BackpackSettings(backpackTier, displayName, modelId, skullHash, size, crafting, isSkull, canBeCrafted);
            }

            if (config.isSet(path + "permission-craft")) {
                backpackSettings.setCraftPermission(config.getString(path + "permission-craft"));
            }

            if (config.isSet(path + "permission-use")) {
                backpackSettings.setUsePermission(config.getString(path + "permission-use"));
            }

            // Must run after the optional permissions are set and before the tier is registered,
            // because getBackpackStack is read immediately afterward.
            backpackSettings.initialize();

            BackpacksManager.getInstance().addBackpackSettings(backpackTier, backpackSettings);
            BackpacksManager.getInstance().addBackpackItem(backpackSettings.getBackpackStack());
        }
    }

    /**
     * The Settings instance must exist before load() fills the values that other classes read,
     * such as the GUI filler colours.
     */
    private void loadSettings() {
        new Settings(plugin);
        Settings.getInstance().load();
    }

    /**
     * Registered last, so no event reaches a listener before the database, tiers and GUIs exist.
     */
    private void loadListeners() {
        PluginManager pm = plugin.getServer().getPluginManager();

        pm.registerEvents(new PlayerJoinListener(), plugin);
        pm.registerEvents(new PlayerLeaveListener(),plugin);
        pm.registerEvents(new PlayerItemPickupListener(), plugin);
        pm.registerEvents(new PlayerItemMoveListener(), plugin);
        pm.registerEvents(new PlayerInteractionListener(), plugin);
        pm.registerEvents(new BackpackInventoryListener(), plugin);
        pm.registerEvents(new ChoseBackpackListener(), plugin);
        pm.registerEvents(new ChangeBackpackCraftingListener(), plugin);
        pm.registerEvents(new ViewPlayerBackpacksListener(), plugin);
        pm.registerEvents(new ViewPlayersBackpacksListener(), plugin);
        pm.registerEvents(new BackpackNameChangeListener(), plugin);
        pm.registerEvents(new CraftingListener(), plugin);
    }
}
