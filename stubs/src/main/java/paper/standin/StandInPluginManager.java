// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Event registration and delivery: registerEvents finds the {@code @EventHandler} methods by
 * reflection; callEvent runs the ones taking exactly the event's class on the caller's thread,
 * LOWEST to MONITOR (registration order within a priority), skipping ignoreCancelled handlers of
 * cancelled events.
 */
final class StandInPluginManager implements PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
        /** Per event class, as with Bukkit's handler lists: a PlayerMoveEvent handler does not see a teleport. */
        boolean accepts(Event event) {
            return method.getParameterTypes()[0] == event.getClass();
        }
    }

    private static final Comparator<Handler> ORDER = Comparator.comparing(h -> h.annotation().priority());

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener
                    + " while not enabled");
        }
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                EventHandler annotation = method.getAnnotation(EventHandler.class);
                if (annotation == null || method.isBridge() || method.isSynthetic()) continue;
                if (method.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    plugin.getLogger().severe(plugin.getName() + " attempted to register an invalid "
                            + "EventHandler method signature \"" + method + "\" in " + listener.getClass());
                    continue;
                }
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, annotation));
            }
        }
        handlers.sort(ORDER); // stable: registration order kept within a priority
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.accepts(event)) continue;
            if (handler.annotation().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event "
                        + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Drops the handlers of a plugin that is being disabled. */
    void unregisterAll(Plugin plugin) {
        handlers.removeIf(h -> h.plugin() == plugin);
    }
}
