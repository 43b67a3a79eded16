// Stand-in for the Bukkit API (org.bukkit.profile.PlayerProfile), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.profile;

import java.util.UUID;

public interface PlayerProfile extends Cloneable {

    UUID getUniqueId();

    String getName();

    /** The profile's live textures: changes apply to the profile. */
    PlayerTextures getTextures();

    /** Copies the given textures into this profile (null clears them). */
    void setTextures(PlayerTextures textures);

    PlayerProfile clone();
}
