/*
 * Plugin entry point: enabling stores the static instance, builds the text and item helpers, GUI
 * and backpack items, the backpack manager and Initialize, then registers commands, schedules
 * periodic cache clearing and starts metrics. Disabling cancels that task, closes all open
 * backpacks and disconnects the database.
 */
package pl.draderix.backpackplus;

import java.util.Random;

import me.saiintbrisson.bukkit.command.BukkitFrame;
import me.draderix.api.database.DatabaseManager;
import me.draderix.api.gui.basic.BasicGuiItems;
import me.draderix.utils.item.CustomItem;
import me.draderix.utils.text.Text;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import pl.draderix.backpackplus.command.BackpackCommand;
import pl.draderix.backpackplus.init.Initialize;
import pl.draderix.backpackplus.items.BackpacksItems;
import org.bstats.bukkit.Metrics;
import pl.draderix.backpackplus.settings.Settings;
import pl.draderix.backpackplus.tasks.CacheClearRunnable;

public final class BackpackPlus extends JavaPlugin {
private static BackpackPlus instance;
private Random random;
private BukkitFrame commandFrame;
/**
 * Stays null when enabling stops early, which onDisable checks before cancelling.
 */
BukkitTask clearCacheTask = null;

    @Override
    public void onEnable() {
        instance = this;
        random = new Random();
        handleNMS();
        new BasicGuiItems(this, CustomItem.getInstance());
        new BackpacksItems();
        new BackpacksManager(this);
        new Initialize(this);
        // If setup left the plugin disabled, commands, the cache task and metrics are skipped.
        if (!isEnabled()) return;
        commandFrame = new BukkitFrame(this);
        commandFrame.registerCommands(new BackpackCommand());
        // The setting is in seconds and is scaled to ticks at 20 per second, so 60 gives a
        // 1200-tick period, with the first run after no delay.
        clearCacheTask = getServer().getScheduler().runTaskTimer(this, new CacheClearRunnable(), 0L, Settings.CACHE_CLEAR_FREQUENCY * 20L);
        new Metrics(this, 18367);
    }

    private void handleNMS() {
        new Text();
        new CustomItem();
    }

    @Override
    public void onDisable() {
        if(clearCacheTask != null) clearCacheTask.cancel();
        BackpacksManager.getInstance().closeAllBackpacks();
        DatabaseManager.getInstance().disconnect();
    }

    public static BackpackPlus getInstance() {
        return instance;
    }

    public Random getRandom() {
        return random;
    }

    public BukkitFrame getCommandFrame() {
        return commandFrame;
    }
}
