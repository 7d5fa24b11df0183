// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** The async scheduler: tasks run on a small thread pool, on the wall clock. */
final class StandInAsyncScheduler implements AsyncScheduler {

    private final AtomicInteger threads = new AtomicInteger();
    private final ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(4, r -> {
        Thread t = new Thread(r, "StandIn-Async-" + threads.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    StandInAsyncScheduler() {
        pool.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    /** A pool task; cancel stops future runs (a running one finishes). */
    private static final class AsyncTask implements ScheduledTask {
        final Plugin plugin;
        volatile Future<?> future;
        volatile boolean cancelled;
        volatile boolean done;

        AsyncTask(Plugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public CancelledState cancel() {
            if (cancelled) return CancelledState.CANCELLED_ALREADY;
            if (done) return CancelledState.ALREADY_EXECUTED;
            cancelled = true;
            Future<?> f = future; // null only while runNow's task has already started
            if (f != null) f.cancel(false);
            return CancelledState.CANCELLED_BY_CALLER;
        }
    }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        return runDelayed(plugin, task, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        Ticker.checkEnabled(plugin);
        AsyncTask handle = new AsyncTask(plugin);
        handle.future = pool.schedule(() -> {
            if (handle.cancelled) return;
            try {
                task.accept(handle);
            } catch (Throwable t) {
                plugin.getLogger().log(Level.WARNING, "Async task of " + plugin.getName() + " threw an exception", t);
            }
            handle.done = true;
        }, delay, unit);
        return handle;
    }

    /** Stops the pool: delayed tasks are dropped, running ones get a moment to finish. */
    void shutdown() {
        pool.shutdown();
        try {
            if (!pool.awaitTermination(5, TimeUnit.SECONDS)) pool.shutdownNow();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
