// Stand-in server for BackpackPlus: the plug-in manager (enable/disable, @EventHandler registration, event calls).
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInPluginManager implements PluginManager {

    private final StandInServer server;
    private final StandInScheduler scheduler;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private record Registration(Plugin plugin, Listener listener, Method method, Class<?> eventType,
                                EventHandler info) {
    }

    StandInPluginManager(StandInServer server, StandInScheduler scheduler) {
        this.server = server;
        this.scheduler = scheduler;
    }

    synchronized void add(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(Locale.ROOT), plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // No check that the plug-in is enabled; Bukkit throws IllegalPluginAccessException when a
        // disabled plug-in registers listeners.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName()
                        + " attempted to register an invalid EventHandler method signature \"" + method + "\" in "
                        + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            registrations.add(new Registration(plugin, listener, method, params[0], info));
        }
    }

    @Override
    public void callEvent(Event event) {
        // No check is made on the calling thread; Bukkit throws IllegalStateException when a
        // synchronous event is called off the main thread.
        List<Registration> handlers = registrations.stream().filter(r -> r.eventType.isInstance(event))
                .sorted(Comparator.comparing(r -> r.info.priority())).toList();
        for (Registration r : handlers) {
            if (r.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + r.plugin.getDescription().getFullName(), cause);
            }
        }
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    /** Runs onEnable; an exception is logged with its stack trace and the plug-in disabled. */
    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        // No PluginEnableEvent is called after enabling, unlike Bukkit.
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", t);
            disablePlugin(plugin);
        }
    }

    /** Runs onDisable, then cancels the plug-in's tasks and unregisters its listeners. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", t);
        }
        // Bukkit also calls PluginDisableEvent and unregisters the plug-in's services and
        // channels; this stub only cancels tasks and listeners.
        scheduler.cancelTasks(plugin);
        registrations.removeIf(r -> r.plugin == plugin);
    }
}
