// Stand-in for the saiintbrisson command framework (me.saiintbrisson.bukkit.command.BukkitFrame), written for BackpackPlus's host; not the framework's code.
package me.saiintbrisson.bukkit.command;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.saiintbrisson.minecraft.command.annotation.Command;
import me.saiintbrisson.minecraft.command.command.Context;
import me.saiintbrisson.minecraft.command.target.CommandTarget;

import org.bukkit.Server;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Turns @Command methods into commands in the server's command map. */
public class BukkitFrame {

    private final Plugin plugin;
    private final Map<String, Node> roots = new HashMap<>();

    public BukkitFrame(Plugin plugin) {
        this.plugin = plugin;
    }

    public void registerCommands(Object... instances) {
        Set<Node> added = new LinkedHashSet<>();
        for (Object instance : instances) {
            for (Method method : instance.getClass().getDeclaredMethods()) {
                Command info = method.getAnnotation(Command.class);
                if (info == null) {
                    continue;
                }
                String[] path = info.name().toLowerCase(Locale.ROOT).split("\\.");
                Node node = roots.computeIfAbsent(path[0], Node::new);
                added.add(node);
                for (int i = 1; i < path.length; i++) {
                    Node parent = node;
                    node = parent.children.computeIfAbsent(path[i], Node::new);
                    if (i == path.length - 1) {
                        for (String alias : info.aliases()) {
                            parent.children.put(alias.toLowerCase(Locale.ROOT), node);
                        }
                    }
                }
                method.setAccessible(true);
                node.method = method;
                node.instance = instance;
                node.info = info;
            }
        }
        CommandMap commandMap = commandMap();
        for (Node root : added) {
            if (root.info != null) {
                root.setAliases(List.of(root.info.aliases()));
            }
            commandMap.register(plugin.getName(), root);
        }
    }

    /** The server's command map, reached by reflection as Bukkit's Server interface doesn't offer it. */
    private CommandMap commandMap() {
        Server server = plugin.getServer();
        try {
            return (CommandMap) server.getClass().getMethod("getCommandMap").invoke(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot reach the server's command map", e);
        }
    }

    private static final class Node extends org.bukkit.command.Command {
        private final Map<String, Node> children = new HashMap<>();
        private Method method;
        private Object instance;
        private Command info;

        Node(String name) {
            super(name);
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            Node node = this;
            int used = 0;
            while (used < args.length && node.children.containsKey(args[used].toLowerCase(Locale.ROOT))) {
                node = node.children.get(args[used++].toLowerCase(Locale.ROOT));
            }
            return node.call(sender, label, Arrays.copyOfRange(args, used, args.length));
        }

        private boolean call(CommandSender sender, String label, String[] args) {
            if (method == null) {
                return false;
            }
            if (info.target() == CommandTarget.PLAYER && !(sender instanceof Player)) {
                sender.sendMessage("Only players can use this command.");
                return false;
            }
            if (info.target() == CommandTarget.CONSOLE && !(sender instanceof ConsoleCommandSender)) {
                sender.sendMessage("Only the console can use this command.");
                return false;
            }
            if (!info.permission().isEmpty() && !sender.hasPermission(info.permission())) {
                sender.sendMessage("You don't have permission to execute this command.");
                return false;
            }
            Context<CommandSender> context = new Context<>(sender, label, args);
            // Only String[] and Context parameters receive a value here, and every other parameter
            // gets null; the real framework instead converts command arguments into further typed
            // method parameters.
            Object[] params = Arrays.stream(method.getParameterTypes())
                    .map(type -> type == String[].class ? args : type == Context.class ? context : null).toArray();
            try {
                method.invoke(instance, params);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Command '" + label + "' failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
    }
}
