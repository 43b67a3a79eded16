// Stand-in server for BackpackPlus: loads plug-ins, keeps players, recipes, commands and the log, runs the ticks.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final File root;
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Logger logger = new Logger("StandIn", null) {
    };
    private final StandInPluginManager pluginManager;
    private final StandInScheduler scheduler;
    private final StandInCommandMap commandMap = new StandInCommandMap();
    private final StandInWorld world = new StandInWorld("world");
    private final Map<UUID, StandInPlayer> known = new ConcurrentHashMap<>();
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> userCache = new ConcurrentHashMap<>();
    private final File userCacheFile;
    private final Map<NamespacedKey, Recipe> recipes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ConsoleCommandSender console = new ConsoleSender();
    private ScheduledExecutorService mainThread;

    public StandInServer(File root) {
        this.root = root;
        this.userCacheFile = new File(root, "usercache.txt");
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.WARNING ? "WARN"
                        : record.getLevel() == Level.SEVERE ? "ERROR" : record.getLevel().getName();
                String line = "[" + TIME.format(LocalTime.ofInstant(record.getInstant(), ZoneId.systemDefault())) + " "
                        + level + "]: " + ChatColor.stripColor(formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line += System.lineSeparator() + trace.toString().stripTrailing();
                }
                log.add(line);
                System.out.println(line);
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
        scheduler = new StandInScheduler(logger);
        pluginManager = new StandInPluginManager(this, scheduler);
        Bukkit.setServer(this);
        readUserCache();
    }

    // ---- plug-in loading ----

    /** Loads a plug-in jar (plugin.yml inside) with its own class loader whose parent is the server's. */
    public Plugin loadPlugin(File jar) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            public URL getResource(String name) {
                URL own = findResource(name);
                return own != null ? own : super.getResource(name);
            }
        };
        return instantiate(readDescription(jar), loader);
    }

    /** Loads the plug-in whose plugin.yml is on the thread context class loader's path (tests). */
    public Plugin loadPluginFromClasspath() throws IOException, ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader.getResource("plugin.yml");
        if (url == null) {
            throw new IOException("No plugin.yml on the class path");
        }
        try (InputStream in = url.openStream()) {
            return instantiate(parseDescription(in), loader);
        }
    }

    public static PluginDescriptionFile readDescription(File jar) throws IOException {
        try (JarFile file = new JarFile(jar)) {
            if (file.getEntry("plugin.yml") == null) {
                throw new IOException(jar + " has no plugin.yml");
            }
            return parseDescription(file.getInputStream(file.getEntry("plugin.yml")));
        }
    }

    private static PluginDescriptionFile parseDescription(InputStream in) {
        Map<String, Object> yml = new Yaml().load(in);
        return new PluginDescriptionFile(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")),
                String.valueOf(yml.get("main")));
    }

    private Plugin instantiate(PluginDescriptionFile description, ClassLoader loader)
            throws ReflectiveOperationException {
        JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        String prefix = "[" + description.getName() + "] ";
        Logger pluginLogger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage(prefix + record.getMessage());
                super.log(record);
            }
        };
        pluginLogger.setParent(logger);
        plugin.init(this, description, new File(new File(root, "plugins"), description.getName()), loader, pluginLogger);
        pluginManager.add(plugin);
        pluginLogger.info("Loading " + description.getFullName());
        return plugin;
    }

    /** Writes plugins/bStats/config.yml with {@code enabled: false} unless it exists, then enables every plug-in. */
    public void enablePlugins() throws IOException {
        File bStats = new File(root, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n", StandardCharsets.UTF_8);
        }
        for (Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.enablePlugin(plugin);
        }
    }

    // ---- ticking ----

    /** Manual mode: runs n ticks on the calling thread, each after pending async tasks have finished. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.awaitAsync();
            scheduler.heartbeat();
        }
    }

    /** Real-time mode: a main thread ticks every 50 ms; {@link #runOnMain} hands work to it. */
    public synchronized void startTicking() {
        if (mainThread == null) {
            mainThread = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
            mainThread.scheduleAtFixedRate(scheduler::heartbeat, 50, 50, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the action on the main thread (the calling thread in manual mode) and waits for it. */
    public void runOnMain(Runnable action) {
        ScheduledExecutorService main = mainThread;
        if (main == null) {
            action.run();
            return;
        }
        try {
            main.submit(action).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            logger.log(Level.SEVERE, "Exception on the main thread", e.getCause());
        }
    }

    /** Disables the plug-ins (last loaded first) and stops the threads. */
    public void shutdown() {
        runOnMain(() -> {
            List<Plugin> plugins = new ArrayList<>(List.of(pluginManager.getPlugins()));
            Collections.reverse(plugins);
            plugins.forEach(pluginManager::disablePlugin);
        });
        synchronized (this) {
            if (mainThread != null) {
                mainThread.shutdownNow();
                mainThread = null;
            }
        }
        scheduler.shutdown();
    }

    public List<String> getLog() {
        return log;
    }

    public StandInWorld getWorld() {
        return world;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public List<Recipe> getRecipes() {
        synchronized (recipes) {
            return new ArrayList<>(recipes.values());
        }
    }

    // ---- players ----

    /** A player joins (offline-mode UUID from the name); fires PlayerJoinEvent. A known player keeps its data. */
    public StandInPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = known.computeIfAbsent(id, uuid -> new StandInPlayer(this, name, uuid));
        if (player.isOnline()) {
            return player;
        }
        player.setOnline(true);
        online.add(player);
        if (!name.equals(userCache.put(id, name))) {
            writeUserCache();
        }
        logger.info(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The user cache: "uuid name" a line, the name of every player who has joined, kept across restarts. */
    private void readUserCache() {
        try {
            if (userCacheFile.exists()) {
                for (String line : Files.readAllLines(userCacheFile.toPath(), StandardCharsets.UTF_8)) {
                    String[] entry = line.split(" ", 2);
                    userCache.put(UUID.fromString(entry[0]), entry[1]);
                }
            }
        } catch (IOException | RuntimeException e) {
            logger.log(Level.WARNING, "Could not read " + userCacheFile, e);
        }
    }

    private void writeUserCache() {
        StringBuilder lines = new StringBuilder();
        userCache.forEach((id, name) -> lines.append(id).append(' ').append(name).append(System.lineSeparator()));
        try {
            Files.writeString(userCacheFile.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.log(Level.WARNING, "Could not write " + userCacheFile, e);
        }
    }

    void removeOnline(StandInPlayer player) {
        online.remove(player);
        logger.info(player.getName() + " left the game");
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(online));
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String prefix = name.toLowerCase(Locale.ROOT);
        return online.stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(prefix))
                .min((a, b) -> a.getName().length() - b.getName().length()).orElse(null);
    }

    public Player getPlayer(UUID id) {
        StandInPlayer player = known.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer seen = known.get(id);
        return seen != null ? seen : new Offline(id, userCache.get(id));
    }

    /** A player not seen since start: the user cache's name, or none if never on the server. */
    private final class Offline implements OfflinePlayer {
        private final UUID id;
        private final String name;

        Offline(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public boolean isOnline() {
            return false;
        }

        @Override
        public Player getPlayer() {
            return null;
        }

        @Override
        public PlayerProfile getPlayerProfile() {
            return new StandInProfile(id, name);
        }
    }

    // ---- the rest of the Server interface ----

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "StandIn 1.0 (MC: 1.21)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.21-R0.1-SNAPSHOT";
    }

    @Override
    public boolean getOnlineMode() {
        // Always false here, where a real server reads online mode from its configuration.
        return false;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        // Any recipe other than a ShapedRecipe is refused with false, whereas a real server also
        // accepts shapeless, furnace and the other recipe types.
        if (!(recipe instanceof ShapedRecipe shaped)) {
            return false;
        }
        return recipes.putIfAbsent(shaped.getKey(), recipe) == null;
    }

    @Override
    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new StandInInventory(holder, size, title);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID id, String name) {
        return new StandInProfile(id, name);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) {
                return true;
            }
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** The console: every permission; its messages go to the log. */
    private final class ConsoleSender implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) {
            logger.info(message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }
    }
}
