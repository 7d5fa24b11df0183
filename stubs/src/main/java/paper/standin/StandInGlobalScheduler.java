// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/** The global region scheduler: tasks run on the main thread. */
final class StandInGlobalScheduler implements GlobalRegionScheduler {

    private final Ticker ticker;

    StandInGlobalScheduler(Ticker ticker) {
        this.ticker = ticker;
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task,
                                        long initialDelayTicks, long periodTicks) {
        if (initialDelayTicks < 1 || periodTicks < 1) {
            throw new IllegalArgumentException("Delay and period must be at least 1 tick");
        }
        return ticker.schedule(plugin, task, null, null, initialDelayTicks, periodTicks);
    }
}
