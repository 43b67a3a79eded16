// Stand-in for the Bukkit API (org.bukkit.util.io.BukkitObjectOutputStream), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/** Object stream for item stacks (which are serializable here). */
public class BukkitObjectOutputStream extends ObjectOutputStream {

    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
