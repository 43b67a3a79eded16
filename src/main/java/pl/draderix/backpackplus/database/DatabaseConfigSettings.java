/*
 * Loads database connection settings into public static fields when an instance is built. Each
 * field is read through getAndSaveIfNotExists with a default and a description. The static
 * initializers hold the same defaults, so the fields have values before any instance exists, but
 * configured values appear only after construction. The constructor sets the static instance
 * before loading. The outcome is logged through BackpackPlus's logger, so that plugin instance
 * must already exist.
 */
package pl.draderix.backpackplus.database;

import me.draderix.utils.config.ConfigValues;

import org.bukkit.plugin.Plugin;

import pl.draderix.backpackplus.BackpackPlus;

public class DatabaseConfigSettings extends ConfigValues {
    private static DatabaseConfigSettings instance;

    /**
     * Type defaults to SQLITE; the host, port, username, password and name fields carry MySQL
     * connection details.
     */
    public static String DATABASE_TYPE = "SQLITE";
    public static String DATABASE_HOST = "localhost";
    public static int DATABASE_PORT = 3306;
    public static String DATABASE_USERNAME = "root";
    public static String DATABASE_PASSWORD = "";
    public static String DATABASE_NAME = "backpacks";

    public DatabaseConfigSettings(Plugin plugin) {
        super(plugin);
        instance = this;
        load();
    }

    private void load() {
        DATABASE_TYPE = getAndSaveIfNotExists("Database.type",
                "SQLITE",
                "Possible use: MySQL | SQLite");
        DATABASE_HOST = getAndSaveIfNotExists("Database.host",
                "localhost",
                "Host to your database if you are using MYSQL");
        DATABASE_PORT = getAndSaveIfNotExists("Database.port",
                3306,
                "Port to your database if you are using MYSQL");
        DATABASE_USERNAME = getAndSaveIfNotExists("Database.username",
                "root",
                "User name (login) for your database if you are using MYSQL");
        DATABASE_PASSWORD = getAndSaveIfNotExists("Database.password",
                "",
                "Your database password if you are using MYSQL");
        // The config key is Database.database, although the field is DATABASE_NAME.
        DATABASE_NAME = getAndSaveIfNotExists("Database.database",
                "backpacks",
                "Database name if you are using MYSQL");
        // A count of zero logs the no-missing-fields message; a count of 2 logs "2 missing fields
        // have been added". The second branch calls getMissingFields a second time.
        if (getMissingFields() == 0)
            BackpackPlus.getInstance().getLogger().info("[Database] Configuration loaded successfully. No missing fields detected.");
        else
            BackpackPlus.getInstance().getLogger().info("[Database] Configuration loaded. " + getMissingFields() +
                    " missing fields have been added to the configuration.");
    }

    public static DatabaseConfigSettings getInstance() {
        return instance;
    }
}
