// Stand-in for the Bukkit API (org.bukkit.util.io.BukkitObjectInputStream), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/** Reads what {@link BukkitObjectOutputStream} wrote. */
public class BukkitObjectInputStream extends ObjectInputStream {

    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
    }
}
