/*
 * Translates colour codes in chat text, using a handler object on servers at 1.15 or newer and
 * ChatColor's '&' translation otherwise.
 */
package me.draderix.utils.text;

import me.draderix.api.nms.text.Text_1_20_4;
import me.draderix.utils.server.MinecraftVersion;

import org.bukkit.ChatColor;

public class Text {
	
	private static Text instance;
    /**
     * It stays null until a Text is constructed, so setColour uses the ChatColor fallback before
     * then.
     */
    private static BaseText textHandler;
	
	public Text() {
        instance = this;
        if (MinecraftVersion.atLeast(MinecraftVersion.V.v1_15)) {
            textHandler = new Text_1_20_4();
        } else {
            textHandler = null; //it will use ChatColor.translateAlternateColorCodes
        }
    }

    public static String setColour(String message) {
        if (textHandler != null) {
            return textHandler.setColour(message);
        } else {
            return ChatColor.translateAlternateColorCodes('&', message);
        }
    }

    public static Text getInstance() {
        return instance;
    }
}
