/*
 * Each constant carries mutable settings and a JDBC connection shared by all code through the
 * enum. It also runs parameterised updates on that connection.
 */
package me.draderix.api.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public enum DatabaseType {
    SQLITE,
    MYSQL;

    private DatabaseSettings settings;
    private Connection connection;

    public void setSettings(DatabaseSettings settings) {
        this.settings = settings;
    }

    public DatabaseSettings getSettings() {
        return settings;
    }

    void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public int executeUpdate(String sql, Object... params) throws SQLException {
        // Checked first, so callers get an SQLException instead of a NullPointerException before
        // connect succeeds or after disconnect.
        if (connection == null) throw new SQLException("No connection to the database");
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            // JDBC parameters are 1-based, so params[0] binds the first ? placeholder.
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            return statement.executeUpdate();
        }
    }
}
