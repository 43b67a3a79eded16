// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.profile.PlayerProfile;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean isOnline();

    Player getPlayer();

    PlayerProfile getPlayerProfile();
}
