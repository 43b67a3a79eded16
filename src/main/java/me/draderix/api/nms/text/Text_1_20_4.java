/*
 * Turns each "#" followed by six hex digits in a message into a Bungee RGB colour, then converts
 * '&'-prefixed legacy codes with Bukkit's translator.
 */
package me.draderix.api.nms.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.draderix.utils.text.BaseText;

import net.md_5.bungee.api.ChatColor;

public class Text_1_20_4 extends BaseText {

	public Text_1_20_4() {
		super();
	}

	@Override
	public String setColour(String message) {
		
		Pattern pattern = Pattern.compile("#[a-fA-F0-9]{6}");
		
		if(message.matches("(?s).*#[a-fA-F0-9]{6}.*")){
			
			Matcher match = pattern.matcher(message);
			
			while (match.find()) {
				String color = message.substring(match.start(), match.end());
				message = message.replace(color, ChatColor.of(color) + "");
				// replace() swaps every copy of the found code, so the matcher is rebuilt on the
				// new string; for "&a#FF0000Hi" the hex code is replaced first and the &a is
				// translated afterwards.
				match = pattern.matcher(message);
			}
		}		
		return org.bukkit.ChatColor.translateAlternateColorCodes('&', message);
	}
}
