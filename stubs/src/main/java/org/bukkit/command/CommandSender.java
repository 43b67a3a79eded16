// Stand-in for the Bukkit API (org.bukkit.command.CommandSender), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);

    boolean isOp();
}
