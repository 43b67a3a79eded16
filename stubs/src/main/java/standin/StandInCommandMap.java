// Stand-in server for BackpackPlus: the command map (names, aliases and "prefix:name" labels; dispatches lines).
package standin;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

public final class StandInCommandMap implements CommandMap {

    private final Map<String, Command> commands = new ConcurrentHashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim() + ":";
        String name = command.getName().toLowerCase(Locale.ROOT);
        commands.put(prefix + name, command);
        boolean registered = commands.putIfAbsent(name, command) == null;
        for (String alias : command.getAliases()) {
            commands.put(prefix + alias.toLowerCase(Locale.ROOT), command);
            commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        }
        return registered;
    }

    @Override
    public Command getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs the command a line names (a leading '/' is ignored); false when no such command exists. */
    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ");
        Command command = getCommand(parts[0]);
        if (parts[0].isEmpty() || command == null) {
            return false;
        }
        // An exception from execute propagates as is; Bukkit's SimpleCommandMap wraps it in a
        // CommandException.
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }
}
