// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the global region (the main thread of the stand-in). */
public interface GlobalRegionScheduler {

    /** Runs the task every {@code periodTicks}, starting after {@code initialDelayTicks}. */
    ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks,
                                 long periodTicks);
}
