/*
 * Opens and closes one JDBC connection for the chosen backend and stores it on the matching
 * DatabaseType constant, which is where other code reads it. Settings must already be on that
 * constant, set with setSettings, before connect runs. Without them, reading the settings throws a
 * NullPointerException, which connect does not catch.
 */
package me.draderix.api.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Logger;

import me.draderix.api.database.enums.Type;

public class DatabaseManager {

    /**
     * Overwritten by each constructor call, so getInstance returns the latest manager, or null
     * before one exists.
     */
    private static DatabaseManager instance;

    private final Type type;
    private final Logger logger;
    private final File dataFolder;
    private final DatabaseType databaseType;

    public DatabaseManager(Type type, Logger logger, File dataFolder) {
        instance = this;
        this.type = type;
        this.logger = logger;
        this.dataFolder = dataFolder;
        // Relies on Type and DatabaseType having the same constant names; valueOf maps, for
        // example, Type.MYSQL to DatabaseType.MYSQL.
        this.databaseType = DatabaseType.valueOf(type.name());
    }

    public void connect() {
        DatabaseSettings settings = databaseType.getSettings();
        try {
            if (type == Type.SQLITE) {
                // The SQLite file lives inside the data folder, which may not exist yet.
                dataFolder.mkdirs();
                databaseType.setConnection(DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder, settings.file()).getPath()));
            } else {
                String url = "jdbc:mysql://" + settings.host() + ":" + settings.port() + "/" + settings.database();
                databaseType.setConnection(DriverManager.getConnection(url, settings.username(), settings.password()));
            }
        } catch (SQLException ex) {
            // On failure the stored connection is not replaced, and the error is only logged.
            logger.warning("Unable to connect to the " + type + " database: " + ex.getMessage());
        }
    }

    public void disconnect() {
        Connection connection = databaseType.getConnection();
        if (connection == null) return;
        try {
            connection.close();
        } catch (SQLException ex) {
            logger.warning("Unable to close the database connection: " + ex.getMessage());
        }
        // Cleared even when close failed, so a later executeUpdate reports that there is no
        // connection.
        databaseType.setConnection(null);
    }

    public Type getType() {
        return type;
    }

    public DatabaseType getCurrentConnection() {
        return databaseType;
    }

    public static DatabaseManager getInstance() {
        return instance;
    }
}
