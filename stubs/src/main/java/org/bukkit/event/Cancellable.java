// Stand-in for the Bukkit API (org.bukkit.event.Cancellable), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
