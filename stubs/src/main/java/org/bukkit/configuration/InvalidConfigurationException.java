// Stand-in for the Bukkit API (org.bukkit.configuration.InvalidConfigurationException), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
