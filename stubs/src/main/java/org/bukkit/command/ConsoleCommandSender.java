// Stand-in for the Bukkit API (org.bukkit.command.ConsoleCommandSender), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
