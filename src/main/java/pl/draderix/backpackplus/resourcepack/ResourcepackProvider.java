/*
 * Loads resource-pack settings and registers a listener for them only when the pack is enabled.
 * Sends the configured pack to a player with its SHA-1 hash and then reports back through a
 * callback.
 */
package pl.draderix.backpackplus.resourcepack;

import java.util.HexFormat;

import org.bukkit.entity.Player;

import pl.draderix.backpackplus.BackpackPlus;
import pl.draderix.backpackplus.interfaces.Callback;
import pl.draderix.backpackplus.resourcepack.listener.ResourcePackListener;

public class ResourcepackProvider {

    private static ResourcepackProvider instance;

    public ResourcepackProvider() {
        instance = this;
        new ResourcepackSettings(BackpackPlus.getInstance()).load();
        if (ResourcepackSettings.USE_RESOURCEPACK) {
            BackpackPlus.getInstance().getServer().getPluginManager().registerEvents(new ResourcePackListener(), BackpackPlus.getInstance());
        }
    }

    public void setPlayerResourcePack(Player player) {
        setPlayerResourcePack(player, result -> {
        });
    }

    // Throws IllegalArgumentException when the hash is not hexadecimal
    public void setPlayerResourcePack(Player player, Callback callback) {
        // The hex setting becomes raw bytes, two characters per byte, e.g. ff00 gives 0xFF and
        // 0x00.
        byte[] sha1 = HexFormat.of().parseHex(ResourcepackSettings.HASH);
        player.setResourcePack(ResourcepackSettings.URL, sha1, ResourcepackSettings.MESSAGE, ResourcepackSettings.FORCE);
        // The callback gets the player as its result right after the request is sent, not when the
        // client accepts or loads the pack.
        callback.execute(player);
    }

    public static ResourcepackProvider getInstance() {
        return instance;
    }
}
