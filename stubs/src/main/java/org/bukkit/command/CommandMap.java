// Stand-in for the Bukkit API (org.bukkit.command.CommandMap), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.command;

public interface CommandMap {

    boolean register(String fallbackPrefix, Command command);

    Command getCommand(String name);

    boolean dispatch(CommandSender sender, String commandLine);
}
