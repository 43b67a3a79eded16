// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfigurationOptions), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private boolean copyDefaults;
    private String header;

    public boolean copyDefaults() {
        return copyDefaults;
    }

    /** When true, saving writes the defaults of every unset path into the file. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public String header() {
        return header;
    }

    /** Written as '# ' lines at the top of the file, followed by a blank line. */
    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }
}
