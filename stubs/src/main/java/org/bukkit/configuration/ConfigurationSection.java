// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationSection), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** A tree of values addressed by dotted paths ("a.b.c"); unset paths fall back to the root's defaults. */
public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    boolean isSet(String path);

    Object get(String path);

    Object get(String path, Object def);

    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    boolean isBoolean(String path);

    List<String> getStringList(String path);

    /** Comment lines above the key (null entries are blank lines); empty when there are none. */
    List<String> getComments(String path);

    void setComments(String path, List<String> comments);
}
