// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;

/**
 * The main thread's task list. Global region, entity and BukkitScheduler tasks all run here, in the
 * order they were scheduled, when {@link #runTick()} reaches their tick.
 */
final class Ticker {

    private enum State { IDLE, RUNNING, CANCELLED_RUNNING, FINISHED, CANCELLED }

    /** One main-thread task: one-shot when {@code period} is 0. */
    final class Task implements ScheduledTask {
        final Plugin plugin;
        final Consumer<ScheduledTask> body;
        final StandInPlayer owner;
        final Runnable retired;
        final long period;
        long due;
        volatile State state = State.IDLE;

        Task(Plugin plugin, Consumer<ScheduledTask> body, StandInPlayer owner, Runnable retired,
             long due, long period) {
            this.plugin = plugin;
            this.body = body;
            this.owner = owner;
            this.retired = retired;
            this.due = due;
            this.period = period;
        }

        @Override
        public CancelledState cancel() {
            synchronized (Ticker.this) {
                switch (state) {
                    case IDLE -> {
                        state = State.CANCELLED;
                        tasks.remove(this);
                        return CancelledState.CANCELLED_BY_CALLER;
                    }
                    case RUNNING -> {
                        if (period == 0) return CancelledState.RUNNING;
                        state = State.CANCELLED_RUNNING;
                        tasks.remove(this);
                        return CancelledState.NEXT_RUNS_CANCELLED;
                    }
                    case FINISHED -> {
                        return CancelledState.ALREADY_EXECUTED;
                    }
                    default -> {
                        return CancelledState.CANCELLED_ALREADY;
                    }
                }
            }
        }
    }

    /** Scheduled tasks in scheduling order; guarded by this. */
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    /** Adds a task that first runs {@code delay} ticks from now (at least 1). */
    synchronized Task schedule(Plugin plugin, Consumer<ScheduledTask> body, StandInPlayer owner,
                               Runnable retired, long delay, long period) {
        checkEnabled(plugin);
        Task task = new Task(plugin, body, owner, retired, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Scheduling for a disabled plugin is refused, as on Paper. */
    static void checkEnabled(Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
    }

    /** Advances one tick and runs every task due on it. */
    void runTick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Task task : tasks) {
                if (task.due <= tick) due.add(task);
            }
        }
        for (Task task : due) {
            synchronized (this) {
                if (task.state != State.IDLE) continue; // cancelled by an earlier task
                task.state = State.RUNNING;
                if (task.period == 0) tasks.remove(task);
            }
            try {
                task.body.accept(task);
            } catch (Throwable t) {
                task.plugin.getLogger().log(Level.WARNING,
                        "Task of " + task.plugin.getName() + " threw an exception", t);
            }
            synchronized (this) {
                if (task.period == 0) {
                    task.state = State.FINISHED;
                } else if (task.state == State.RUNNING) {
                    task.state = State.IDLE;
                    task.due = tick + task.period;
                } else {
                    task.state = State.CANCELLED;
                }
            }
        }
    }

    /** Drops the tasks of a player who left and runs their {@code retired} callbacks. */
    void retire(StandInPlayer owner) {
        List<Task> gone = new ArrayList<>();
        synchronized (this) {
            tasks.removeIf(task -> {
                if (task.owner != owner) return false;
                task.state = State.CANCELLED;
                gone.add(task);
                return true;
            });
        }
        for (Task task : gone) {
            if (task.retired != null) task.retired.run();
        }
    }

    /** Cancels every task of a plugin (it is being disabled). */
    synchronized void cancelAll(Plugin plugin) {
        tasks.removeIf(task -> {
            if (task.plugin != plugin) return false;
            task.state = State.CANCELLED;
            return true;
        });
    }
}
