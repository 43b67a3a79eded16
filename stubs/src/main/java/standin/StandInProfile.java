// Stand-in server for BackpackPlus: a player profile (id, name, skin URL), serializable inside skull metas.
package standin;

import java.io.Serializable;
import java.net.URL;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class StandInProfile implements PlayerProfile, Serializable {

    private final UUID id;
    private final String name;
    private final Textures textures = new Textures();

    public StandInProfile(UUID id, String name) {
        if (id == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Name and ID cannot both be blank");
        }
        this.id = id;
        this.name = name;
    }

    static StandInProfile copyOf(PlayerProfile profile) {
        StandInProfile copy = new StandInProfile(profile.getUniqueId(), profile.getName());
        copy.setTextures(profile.getTextures());
        return copy;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerTextures getTextures() {
        return textures;
    }

    @Override
    public void setTextures(PlayerTextures textures) {
        // Only the skin URL is copied here, whereas Bukkit's PlayerTextures also carries a cape
        // URL and a skin model, which this stub neither keeps nor copies.
        this.textures.skin = textures == null ? null : textures.getSkin();
    }

    @Override
    public StandInProfile clone() {
        StandInProfile copy = new StandInProfile(id, name);
        copy.textures.skin = textures.skin;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInProfile p && Objects.equals(id, p.id) && Objects.equals(name, p.name)
                && Objects.equals(String.valueOf(textures.skin), String.valueOf(p.textures.skin));
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, String.valueOf(textures.skin));
    }

    @Override
    public String toString() {
        return "PlayerProfile{" + id + ", " + name + ", skin=" + textures.skin + "}";
    }

    private static class Textures implements PlayerTextures, Serializable {

        private URL skin;

        @Override
        public URL getSkin() {
            return skin;
        }

        @Override
        public void setSkin(URL skinUrl) {
            skin = skinUrl;
        }
    }
}
