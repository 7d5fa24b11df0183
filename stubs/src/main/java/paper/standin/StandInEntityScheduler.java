// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * A player's entity scheduler: tasks run on the main thread while the player is online; when the
 * player quits, pending tasks are retired (their {@code retired} callback runs) and new ones are refused.
 */
final class StandInEntityScheduler implements EntityScheduler {

    private final Ticker ticker;
    private final StandInPlayer player;

    StandInEntityScheduler(Ticker ticker, StandInPlayer player) {
        this.ticker = ticker;
        this.player = player;
    }

    @Override
    public boolean execute(Plugin plugin, Runnable run, Runnable retired, long delay) {
        // A delay under 1 throws in this stub, unlike Paper, whose execute treats such a delay as
        // 1 tick.
        return schedule(plugin, t -> run.run(), retired, delay, 0) != null;
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return schedule(plugin, task, retired, 1, 0);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                    long delayTicks) {
        return schedule(plugin, task, retired, delayTicks, 0);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                        long initialDelayTicks, long periodTicks) {
        if (periodTicks < 1) throw new IllegalArgumentException("Period must be at least 1 tick");
        return schedule(plugin, task, retired, initialDelayTicks, periodTicks);
    }

    /** Null when the player has left (the entity is retired). */
    private ScheduledTask schedule(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                   long delay, long period) {
        if (delay < 1) throw new IllegalArgumentException("Delay must be at least 1 tick");
        Ticker.checkEnabled(plugin);
        synchronized (player) {
            if (!player.isOnline()) return null;
            return ticker.schedule(plugin, task, player, retired, delay, period);
        }
    }
}
