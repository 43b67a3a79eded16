/*
 * Looks up a player by UUID through Bukkit, whether or not they are online.
 */
package me.draderix.utils;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public final class PlayersUtils {

    public static OfflinePlayer getOfflinePlayer(UUID uniqueId) {
        return Bukkit.getOfflinePlayer(uniqueId);
    }
}
