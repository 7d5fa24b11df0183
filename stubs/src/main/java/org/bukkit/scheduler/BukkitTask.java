// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.scheduler;

/** A task handed to {@link BukkitScheduler}. */
public interface BukkitTask {
}
