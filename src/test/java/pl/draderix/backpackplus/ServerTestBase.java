package pl.draderix.backpackplus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;
import standin.UpdateResponder;

/**
 * Starts the stand-in server in a fresh folder and loads BackpackPlus from its plugin.yml, as the console does.
 */
public abstract class ServerTestBase {

    @TempDir
    protected Path root;
    protected StandInServer server;
    private final List<UpdateResponder> responders = new ArrayList<>();

    /** Starts the server; the update endpoint answers the given version. */
    protected void start(String latestVersion) throws Exception {
        UpdateResponder responder = new UpdateResponder();
        responders.add(responder);
        // Set before the plug-in loads, so its update check asks this responder.
        System.setProperty("draderix.updatechecker.url", responder.start(latestVersion));
        server = new StandInServer(root.toFile());
        server.loadPluginFromClasspath();
        server.enablePlugins();
        // Five ticks let start-up tasks run before a test acts.
        server.tick(5);
    }

    /** Starts the server; the update endpoint answers the plug-in's own version. */
    protected void start() throws Exception {
        start(pluginVersion());
    }

    /**
     * Shutdown runs the plug-in's stop before a new server starts on the same folder, so config
     * and database carry over.
     */
    protected void restart() throws Exception {
        server.shutdown();
        start();
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.shutdown();
        }
        responders.forEach(UpdateResponder::stop);
    }

    /**
     * Takes the first line starting "version:"; substring(8) drops that prefix and trim leaves the
     * version.
     */
    protected String pluginVersion() throws IOException {
        try (var in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            return new String(in.readAllBytes()).lines().filter(l -> l.startsWith("version:"))
                    .findFirst().orElseThrow().substring(8).trim();
        }
    }

    protected File dataFolder() {
        return root.resolve("plugins/BackpackPlus").toFile();
    }

    /** config.yml as it stands on disk. */
    protected YamlConfiguration configOnDisk() {
        return YamlConfiguration.loadConfiguration(new File(dataFolder(), "config.yml"));
    }

    /** Changes config.yml on disk (the server must be stopped or restarted afterwards). */
    protected void setConfigOnDisk(String path, Object value) throws IOException {
        YamlConfiguration config = configOnDisk();
        config.set(path, value);
        config.save(new File(dataFolder(), "config.yml"));
    }

    protected StandInPlayer join(String name, boolean op) {
        StandInPlayer player = server.join(name);
        player.setOp(op);
        // Two ticks let the join handlers, such as resource pack and recipe discovery, run.
        server.tick(2);
        return player;
    }

    protected void tick(int ticks) {
        server.tick(ticks);
    }

    /** Right-clicks with the main-hand item, then lets the server work for a second. */
    protected void use(StandInPlayer player) {
        player.rightClick();
        tick(25);
    }

    /** Right-clicks (after the cooldown) until the backpack in hand is open: register, load, open. */
    protected void open(StandInPlayer player) throws InterruptedException {
        // Up to three tries while the player's own view is still showing; each waits out the
        // cooldown first.
        for (int i = 0; i < 3 && player.getOpenInventory().getTopInventory().getHolder() == player; i++) {
            pause();
            use(player);
        }
    }

    /** Gives a tier 1 backpack (hotbar 0), opens it and shift-clicks 5 diamonds from hotbar 1 into its slot 0. */
    protected void openNewBackpack(StandInPlayer player) throws InterruptedException {
        player.performCommand("backpack give 1");
        open(player);
        player.getInventory().setItem(1, new ItemStack(Material.DIAMOND, 5));
        // Raw slot 55 = 27 backpack slots + 27 main slots + hotbar 1.
        player.click(27 + 27 + 1, ClickType.SHIFT_LEFT);
    }

    /** Restarts the server; the player rejoins holding the same backpack (as a saved inventory would) and opens it. */
    protected StandInPlayer restartAndReopen(StandInPlayer player) throws Exception {
        // The item is cloned before the restart, because the rejoined player is a new object.
        ItemStack backpack = hand(player).clone();
        restart();
        StandInPlayer rejoined = join(player.getName(), player.isOp());
        rejoined.getInventory().setItemInMainHand(backpack);
        open(rejoined);
        return rejoined;
    }

    protected void assertDiamonds(StandInPlayer player) {
        assertEquals("Small Backpack", title(player));
        assertEquals(new ItemStack(Material.DIAMOND, 5), player.getOpenInventory().getTopInventory().getItem(0));
    }

    /** Waits out the interaction cooldown of the plug-in. */
    protected void pause() throws InterruptedException {
        // 1100 ms; the cooldown must be shorter than this for the tests to pass.
        Thread.sleep(1100);
    }

    protected Connection sqlite() throws SQLException {
        return DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder(), "backpack.db"));
    }

    /** The value of one column of every row of the backpacks table. */
    protected List<String> column(Connection connection, String column) throws SQLException {
        List<String> values = new ArrayList<>();
        try (ResultSet rs = connection.createStatement().executeQuery("SELECT " + column + " FROM backpacks")) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }

    protected boolean anyMessageContains(StandInPlayer player, String text) {
        return player.getMessages().stream().anyMatch(m -> m.contains(text));
    }

    protected boolean logContains(String text) {
        return server.getLog().stream().anyMatch(l -> l.contains(text));
    }

    protected String title(StandInPlayer player) {
        // The cast is needed because getTitle belongs to StandInInventory; colours are stripped so
        // titles compare as plain text.
        return org.bukkit.ChatColor.stripColor(((standin.StandInInventory) player.getOpenInventory().getTopInventory()).getTitle());
    }

    protected ItemStack hand(StandInPlayer player) {
        return player.getInventory().getItemInMainHand();
    }
}
