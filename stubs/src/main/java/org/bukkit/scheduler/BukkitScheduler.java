// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** The main-thread scheduler. */
public interface BukkitScheduler {

    /** Runs the task on the main thread on the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);
}
