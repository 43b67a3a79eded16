/*
 * Reads keys from the plugin's configuration and writes a default for any key that is missing.
 * Each missing key is written, commented, saved to disk at once, and counted in missingFields.
 */
package me.draderix.utils.config;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class ConfigValues {

	private final Plugin plugin;
	/**
	 * Counts defaults written since construction; it is package-private and rises by one for each
	 * absent key.
	 */
	int missingFields = 0;

	/**
	 * This is the config object fetched once at construction, and every read and write below goes
	 * through it.
	 */
	private final FileConfiguration config;

	protected ConfigValues(Plugin plugin) {
		this.plugin = plugin;
		this.config = plugin.getConfig();
	}

	public String getAndSaveIfNotExists(String path, String defaultValue, String... comments) {
		if (config.isSet(path)) {
			return config.getString(path);
		} else {
			config.set(path, defaultValue);
			// Comments are replaced only when the key has fewer comment lines than supplied; for
			// example, one existing line and two supplied are replaced, but two existing lines are
			// kept.
			if (comments.length > 0 && config.getComments(path).size() < comments.length) {
				config.setComments(path, List.of(comments));
			}
			plugin.saveConfig();
			missingFields++;
			return defaultValue;
		}
	}

	/**
	 * Arguments that are not a String or a List<String> resolve to this overload, which casts the
	 * stored object to the caller's type without checking.
	 */
	public <T> T getAndSaveIfNotExists(String path, T defaultValue, String... comments) {
		if (config.isSet(path)) {
			return (T) config.get(path);
		} else {
			config.set(path, defaultValue);
			if (comments.length > 0 && config.getComments(path).size() < comments.length) {
				config.setComments(path, List.of(comments));
			}
			plugin.saveConfig();
			missingFields++;
			return defaultValue;
		}
	}

	public List<String> getAndSaveIfNotExists(String path, List<String> defaultValue, String... comments) {
		if (config.isSet(path)) {
			return config.getStringList(path);
		} else {
			config.set(path, defaultValue);
			if (comments.length > 0 && config.getComments(path).size() < comments.length) {
				config.setComments(path, List.of(comments));
			}
			plugin.saveConfig();
			missingFields++;
			return defaultValue;
		}
	}

	public void addComments(String path, String... comments) {
		if (comments.length > 0 && config.getComments(path).size() < comments.length) {
			config.setComments(path, List.of(comments));
			plugin.saveConfig();
		}
	}

	public int getMissingFields() {
		return this.missingFields;
	}

}
