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

    // Throws IllegalArgumentException when the hash is not a SHA-1 of 40 hex characters
    public void setPlayerResourcePack(Player player, Callback callback) {
        String hash = ResourcepackSettings.HASH;
        if (hash == null || hash.length() != 40) {
            throw new IllegalArgumentException("Invalid resource pack hash (SHA-1, 40 hex characters): " + hash);
        }
        byte[] sha1 = HexFormat.of().parseHex(hash);
        player.setResourcePack(ResourcepackSettings.URL, sha1, ResourcepackSettings.MESSAGE, ResourcepackSettings.FORCE);
        callback.execute(player);
    }

    public static ResourcepackProvider getInstance() {
        return instance;
    }
}
