// Stand-in for the Bukkit API (org.bukkit.event.HandlerList), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.event;

/** Marker each event class holds; the stand-in plug-in manager keeps the registered handlers itself. */
public class HandlerList {
}
