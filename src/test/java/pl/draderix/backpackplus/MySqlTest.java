/*
 * Runs a backpack through a MySQL-type database reached with the BACKPACKPLUS_TEST_DB_*
 * environment values. The test drops the backpacks table first, points config.yml at the same
 * database and restarts. It then stores 5 diamonds and restarts again to read them back. Finally
 * it checks Alex's only row over its own JDBC connection.
 */
package pl.draderix.backpackplus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Objects;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** With Database.type MySQL a backpack round trip works on MariaDB (fails when MariaDB is missing). */
class MySqlTest extends ServerTestBase {

    /**
     * Returns the variable or the fallback; with a null fallback a missing variable fails through
     * requireNonNull, naming the variable.
     */
    private static String env(String name, String fallback) {
        return Objects.requireNonNull(System.getenv().getOrDefault("BACKPACKPLUS_TEST_DB_" + name, fallback),
                "BACKPACKPLUS_TEST_DB_" + name + " is not set");
    }

    @Test
    void backpackRoundTripOnMariaDb() throws Exception {
        // Host and port default to localhost:3306, while the database name, user and password must
        // be set.
        String host = env("HOST", "localhost"), port = env("PORT", "3306"), name = env("NAME", null);
        String user = env("USER", null), password = env("PASSWORD", null);
        try (Connection db = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + name, user, password)) {
            db.createStatement().executeUpdate("DROP TABLE IF EXISTS backpacks");
            start();
            setConfigOnDisk("Database.type", "MySQL");
            setConfigOnDisk("Database.host", host);
            setConfigOnDisk("Database.port", Integer.parseInt(port));
            setConfigOnDisk("Database.database", name);
            setConfigOnDisk("Database.username", user);
            setConfigOnDisk("Database.password", password);
            restart();
            assertFalse(logContains("Unable to connect"));
            StandInPlayer alex = join("Alex", true);
            openNewBackpack(alex);
            alex.closeInventory();
            tick(5);
            alex = restartAndReopen(alex);
            assertDiamonds(alex);
            // The stored content must hold a slot 0 entry, and Alex must own exactly one row.
            try (PreparedStatement ps = db.prepareStatement("SELECT content FROM backpacks WHERE backpackOwnerUUID=?")) {
                ps.setString(1, alex.getUniqueId().toString());
                ResultSet rs = ps.executeQuery();
                assertTrue(rs.next());
                assertTrue(rs.getString(1).contains("\"slot\":0"), rs.getString(1));
                assertFalse(rs.next());
            }
        }
    }
}
