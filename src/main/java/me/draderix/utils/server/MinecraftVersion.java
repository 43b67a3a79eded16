/*
 * Compares the running server's game version with one of the listed releases by major and then
 * minor number.
 */
package me.draderix.utils.server;

import org.bukkit.Bukkit;

public final class MinecraftVersion {

    public enum V {
        v1_15(1, 15),
        v1_20(1, 20),
        v1_21(1, 21);

        private final int major;
        private final int minor;

        V(int major, int minor) {
            this.major = major;
            this.minor = minor;
        }
    }

    public static boolean atLeast(V version) {
        // Takes the part before the first dash and splits it on dots, so only the first two
        // numbers matter. For example, major 1 and minor 20 give false for v1_21 and true for
        // v1_15.
        String[] parts = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
        int major = Integer.parseInt(parts[0]);
        int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        return major != version.major ? major > version.major : minor >= version.minor;
    }
}
