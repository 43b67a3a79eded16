/*
 * Holds a sound and a pitch, 1 by default, and plays the sound to one player at their own location
 * at volume 1.
 */
package me.draderix.api.gui.button;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class ButtonSound {

    private Sound sound;
    private float pitch = 1;

    public ButtonSound(Sound sound) {
        this.sound = sound;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void playSound(Player player) {
        player.playSound(player.getLocation(), sound, 1, pitch);
    }
}
