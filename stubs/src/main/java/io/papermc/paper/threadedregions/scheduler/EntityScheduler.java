// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the thread that owns an entity. When the entity goes away (a player quits) its
 * tasks are retired: instead of running, their {@code retired} callback (may be {@code null}) runs.
 */
public interface EntityScheduler {

    /** Runs {@code run} after {@code delay} ticks; {@code false} when the entity is already gone. */
    boolean execute(Plugin plugin, Runnable run, Runnable retired, long delay);

    /** Runs the task on the next tick; {@code null} when the entity is already gone. */
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired);

    /** Runs the task after {@code delayTicks}; {@code null} when the entity is already gone. */
    ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks);

    /** Runs the task every {@code periodTicks}; {@code null} when the entity is already gone. */
    ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                 long initialDelayTicks, long periodTicks);
}
