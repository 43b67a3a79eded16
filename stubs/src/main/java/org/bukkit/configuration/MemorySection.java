// Stand-in for the Bukkit API (org.bukkit.configuration.MemorySection), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;
    /** Root only: comments by full path, and the defaults (a root of its own) once one is added. */
    protected final Map<String, List<String>> comments;
    protected MemorySection defaults;

    protected MemorySection() {
        root = this;
        fullPath = "";
        comments = new HashMap<>();
    }

    private MemorySection(MemorySection root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
        this.comments = null;
    }

    private String full(String path) {
        return fullPath.isEmpty() ? path : fullPath + "." + path;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** The section directly holding the last part of the path, or null if it does not exist. */
    private MemorySection holder(String path, boolean create) {
        MemorySection section = this;
        // Paths always split on '.', whereas Bukkit uses the path separator set in the root's
        // options.
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.map.get(parts[i]);
            if (!(child instanceof MemorySection)) {
                if (!create) {
                    return null;
                }
                child = new MemorySection(root, section.full(parts[i]));
                section.map.put(parts[i], child);
            }
            section = (MemorySection) child;
        }
        return section;
    }

    private Object getDefault(String path) {
        return root.defaults == null ? null : root.defaults.get(full(path));
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Only keys stored here are listed; Bukkit also adds the default section's keys when
        // copyDefaults is on.
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof MemorySection section) {
                section.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        if (root instanceof FileConfiguration config && config.options().copyDefaults()) {
            return contains(path);
        }
        return get(path, null) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        // An empty path finds no key here and gives the default, whereas Bukkit returns the
        // section itself.
        MemorySection section = holder(path, false);
        Object value = section == null ? null : section.map.get(last(path));
        return value != null ? value : def;
    }

    /** Null removes the value (and its comments). */
    @Override
    public void set(String path, Object value) {
        if (value == null) {
            MemorySection section = holder(path, false);
            if (section != null) {
                section.map.remove(last(path));
            }
            root.comments.remove(full(path));
        } else {
            holder(path, true).map.put(last(path), value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection parent = holder(path, true);
        MemorySection section = new MemorySection(root, parent.full(last(path)));
        parent.map.put(last(path), section);
        return section;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold a section at the path, this returns that default section;
        // Bukkit instead creates and returns an empty section there.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean b && b);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean
                        || item instanceof Character) {
                    result.add(String.valueOf(item));
                }
            }
        }
        return result;
    }

    public void addDefault(String path, Object value) {
        if (root.defaults == null) {
            root.defaults = new MemorySection();
        }
        root.defaults.set(full(path), value);
    }

    @Override
    public List<String> getComments(String path) {
        List<String> lines = root.comments.get(full(path));
        return lines == null ? List.of() : Collections.unmodifiableList(lines);
    }

    @Override
    public void setComments(String path, List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            root.comments.remove(full(path));
        } else {
            // Comments are kept by full path even where no value exists, and removing a parent
            // leaves its children's comments; Bukkit ties comments to the stored values.
            root.comments.put(full(path), new ArrayList<>(lines));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "']";
    }
}
