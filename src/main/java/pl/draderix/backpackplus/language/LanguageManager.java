/*
 * Loads messages.yml from the plugin's data folder, first copying the bundled file there if it is
 * missing, and returns message strings by key.
 */
package pl.draderix.backpackplus.language;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

import pl.draderix.backpackplus.BackpackPlus;

public class LanguageManager {

    private static LanguageManager instance;
    private final YamlConfiguration messages;

    public LanguageManager() {
        instance = this;
        File file = new File(BackpackPlus.getInstance().getDataFolder(), "messages.yml");
        if (!file.exists()) {
            BackpackPlus.getInstance().saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * A missing key yields an empty string, which the listeners treat as a signal to send nothing.
     */
    public String getString(String key) {
        return messages.getString(key, "");
    }

    public static LanguageManager getInstance() {
        return instance;
    }
}
