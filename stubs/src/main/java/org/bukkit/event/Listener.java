// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.event;

/** Marks a class with {@link EventHandler} methods. */
public interface Listener {
}
