// Stand-in for the saiintbrisson command framework (me.saiintbrisson.minecraft.command.target.CommandTarget), written for BackpackPlus's host; not the framework's code.
package me.saiintbrisson.minecraft.command.target;

/** Who may run a command. */
public enum CommandTarget {
    ALL, PLAYER, CONSOLE
}
