/*
 * Fetches the first line of a version endpoint for a resource on a scheduler worker thread and
 * passes it, trimmed, to a consumer. Network errors and empty replies are only logged, and the
 * consumer is not called.
 */
package me.draderix.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class UpdateChecker {

    private final Plugin plugin;
    private final int resourceId;

    public UpdateChecker(Plugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    public void getLatestVersion(Consumer<String> consumer) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // A JVM system property can replace the base address; the resource id is always
            // appended to its end.
            String address = System.getProperty("draderix.updatechecker.url", "https://api.spigotmc.org/legacy/update.php?resource=") + resourceId;
            try {
                URLConnection connection = new URL(address).openConnection();
                // Five-second limits keep a stalled request from holding the async worker
                // indefinitely.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String version = reader.readLine();
                    if (version == null || version.isBlank()) throw new IOException("empty response");
                    // The consumer runs on the async thread, so it must not call Bukkit API that
                    // requires the main thread.
                    consumer.accept(version.trim());
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Unable to check for updates: " + e.getMessage());
            }
        });
    }
}
