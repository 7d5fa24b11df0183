// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.event;

/** An event whose action a listener can stop. */
public interface Cancellable {

    /**
     * Bukkit's Cancellable also declares setCancelled; here only the events define it.
     */
    boolean isCancelled();
}
