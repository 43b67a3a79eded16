// Stand-in for the Bukkit API (org.bukkit.event.Listener), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.event;

public interface Listener {
}
