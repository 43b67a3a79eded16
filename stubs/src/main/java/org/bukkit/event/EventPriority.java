// Stand-in for the Bukkit API (org.bukkit.event.EventPriority), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.event;

/** Handlers run in declaration order: LOWEST first, MONITOR last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
