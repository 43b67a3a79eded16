// Stand-in for the Bukkit API (org.bukkit.plugin.Plugin), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Unlike Bukkit's Plugin, this stub does not extend TabExecutor.
 */
public interface Plugin {

    String getName();

    PluginDescriptionFile getDescription();

    File getDataFolder();

    Server getServer();

    Logger getLogger();

    boolean isEnabled();

    void onEnable();

    void onDisable();

    FileConfiguration getConfig();

    void saveConfig();

    void saveDefaultConfig();

    void reloadConfig();

    InputStream getResource(String filename);

    void saveResource(String resourcePath, boolean replace);
}
