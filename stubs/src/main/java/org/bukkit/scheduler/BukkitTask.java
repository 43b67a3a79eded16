// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitTask), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.scheduler;

public interface BukkitTask {

    boolean isCancelled();

    void cancel();
}
