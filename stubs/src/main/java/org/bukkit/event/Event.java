// Stand-in for the Bukkit API (org.bukkit.event.Event), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.event;

public abstract class Event {

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public abstract HandlerList getHandlers();
}
