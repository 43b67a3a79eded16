/*
 * Loads the resource pack settings from the plugin configuration into public static fields that
 * other code reads directly. Each field starts with a built-in default, and load() replaces it
 * with the value returned by getAndSaveIfNotExists for its key, which is given the same default. A
 * warning block is logged first when the URL or hash key is absent. The message list is
 * colour-converted and joined into one string.
 */
package pl.draderix.backpackplus.resourcepack;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.draderix.utils.config.ConfigValues;
import me.draderix.utils.text.Text;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

import pl.draderix.backpackplus.BackpackPlus;

public class ResourcepackSettings extends ConfigValues {

    /**
     * Holds the most recently constructed object; getInstance returns null until the constructor
     * has run at least once.
     */
    private static ResourcepackSettings instance;

    /**
     * These defaults stay in effect until load() runs, which overwrites each of them.
     */
    public static String URL = "https://download.mc-packs.net/pack/6998056b7754a0a2c71a61ba66f26908f6816194.zip";
    public static String HASH = "6998056b7754a0a2c71a61ba66f26908f6816194";

    public static boolean FORCE = true;
    public static boolean USE_RESOURCEPACK = true;

    public static String MESSAGE = "&l&8[&6To play you must accept the server resourcepack&l&8]";

    public ResourcepackSettings(Plugin plugin) {
        super(plugin);
        instance = this;
    }

    public void load() {
        // Reads from BackpackPlus's configuration, not from the plugin passed to the constructor.
        FileConfiguration configuration = BackpackPlus.getInstance().getConfig();

        Logger logger = BackpackPlus.getInstance().getLogger();
        // Runs before the reads below, so it sees only what the configuration held when load()
        // began; either key missing triggers the warning.
        if(!configuration.isSet("resource-pack-hash") || !configuration.isSet("resource-pack-url")) {
            logger.log(Level.WARNING, "=========================================");
            logger.log(Level.WARNING, "Resource pack hash or url not set, resourcepack requirement may not work");
            logger.log(Level.WARNING, "Site to post your resourcepack: https://mc-packs.net/");
            logger.log(Level.WARNING, "I place the default resourcepack Hash: 6998056b7754a0a2c71a61ba66f26908f6816194 URL: https://download.mc-packs.net/pack/6998056b7754a0a2c71a61ba66f26908f6816194.zip");
            logger.log(Level.WARNING, "=========================================");
        }

        URL = getAndSaveIfNotExists("resource-pack-url", "https://download.mc-packs.net/pack/6998056b7754a0a2c71a61ba66f26908f6816194.zip",
                "If you have your own resourcepack then upload it", "https://mc-packs.net/", " ", "Download URL:");
        HASH = getAndSaveIfNotExists("resource-pack-hash", "6998056b7754a0a2c71a61ba66f26908f6816194", "SHA-1 Hash:");

        FORCE = getAndSaveIfNotExists("force-resource-pack", true, "If the player does not accept the resourcepack, then if the value is on true it will be discarded");
        USE_RESOURCEPACK = getAndSaveIfNotExists("use-resource-pack", true, "If you are using server resourcepack set this to false", "Just remember to add the texture and model of the backpack");

        StringBuilder sb = new StringBuilder();

        // The default is a one-element list holding the same text as MESSAGE's initial value.
        List<String> messages = getAndSaveIfNotExists("resource-pack-message", List.of("&l&8[&6To play you must accept the server resourcepack&l&8]"));

        // When there is more than one entry, every message gets a trailing newline, the last
        // included: entries A and B give "A\nB\n". A single entry A gives just "A", and an empty
        // list leaves MESSAGE as "".
        messages.forEach(message -> sb.append(Text.setColour(message)).append((messages.size() > 1 ? "\n" : "")));

        MESSAGE = sb.toString();
    }

    public static ResourcepackSettings getInstance() {
        return instance;
    }
}
