// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** The Bukkit scheduler: runTask runs on the main thread on the next tick. */
final class StandInBukkitScheduler implements BukkitScheduler {

    private final Ticker ticker;

    StandInBukkitScheduler(Ticker ticker) {
        this.ticker = ticker;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        ticker.schedule(plugin, t -> task.run(), null, null, 1, 0);
        return new BukkitTask() {
        };
    }
}
