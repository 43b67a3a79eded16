// Stand-in for the Bukkit API (org.bukkit.entity.Player), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

import net.md_5.bungee.api.chat.BaseComponent;

public interface Player extends HumanEntity, OfflinePlayer {

    boolean performCommand(String command);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Entity entity, Sound sound, float volume, float pitch);

    void setResourcePack(String url, byte[] hash, String prompt, boolean force);

    Spigot spigot();

    class Spigot {

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
