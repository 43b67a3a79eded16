/*
 * Connection details for either backend; the short constructors fill only the SQLite file or only
 * the MySQL fields, leaving the others null or 0.
 */
package me.draderix.api.database;

public record DatabaseSettings(String file, String host, int port, String username, String password, String database) {

    public DatabaseSettings(String file) {
        this(file, null, 0, null, null, null);
    }

    public DatabaseSettings(String host, int port, String username, String password, String database) {
        this(null, host, port, username, password, database);
    }
}
