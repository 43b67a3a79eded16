/*
 * Builds player-head items, either from a Base64 texture value or from a player's UUID.
 * itemFromBase64 decodes the value as JSON, reads textures.SKIN.url and puts that skin on a new
 * profile. Any decoding, parsing or URL failure gives a plain head with no texture instead.
 */
package me.draderix.utils.customskull;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import com.google.gson.JsonParser;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public final class SkullCreator {

    public static ItemStack itemFromBase64(String base64) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        try {
            String json = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
            String url = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures")
                    .getAsJsonObject("SKIN").get("url").getAsString();
            // The profile UUID is derived by name from the Base64 text, so the same texture value
            // always yields the same UUID.
            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(base64.getBytes(StandardCharsets.UTF_8)), null);
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(new URL(url));
            profile.setTextures(textures);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwnerProfile(profile);
            head.setItemMeta(meta);
        } catch (RuntimeException | MalformedURLException e) {
            return new ItemStack(Material.PLAYER_HEAD);
        }
        return head;
    }

    public static ItemStack itemFromUuid(UUID uniqueId) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        meta.setOwnerProfile(Bukkit.getOfflinePlayer(uniqueId).getPlayerProfile());
        head.setItemMeta(meta);
        return head;
    }
}
