package me.credible.simpletpa.log;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.logging.Level;

import me.credible.simpletpa.config.ConfigManager;
import me.credible.simpletpa.util.Scheduling;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Ties the append-only queue, the log store and the directory cache together.
 * {@link #log} only hands the event from the caller's thread off to the queue;
 * everything else — writes (about once every 2 s) and the folder
 * sweep (once per day) on the writer thread, the index reading for a history
 * view on a pool thread — happens outside the main loop only.
 */
public final class TpaLogger {

    /** Up to this many events may accumulate before we start shedding load. */
    private static final int QUEUE_CAP = 10_000;
    private static final int BATCH = 2_000;
    private static final long FLUSH_INTERVAL_MS = 2_000;
    private static final long SHUTDOWN_WAIT_MS = 5_000;

    /** First cleanup shortly after startup, then every 24 hours. */
    private static final long SWEEP_INITIAL_DELAY_MS = 30_000;
    private static final long SWEEP_INTERVAL_MS = 24L * 60 * 60 * 1000;

    /** How often the "queue is full, dropped" warning can be logged at most. */
    private static final long WARN_INTERVAL_MS = 60_000;

    /** How long the directory of logged players stays cached. */
    private static final long DIRECTORY_TTL_SECONDS = 30;

    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final LogStore store;

    private final ArrayBlockingQueue<LogEvent> queue = new ArrayBlockingQueue<>(QUEUE_CAP);
    private final AtomicLong dropped = new AtomicLong();
    private final AtomicLong lastWarn = new AtomicLong();
    private final CountDownLatch stop = new CountDownLatch(1);

    private Thread writer;

    // Directory cache. All of these fields are only touched
    // via synchronized(this).
    private SoftReference<List<PlayerRef>> directory;
    private long directoryStamp;
    private List<Consumer<List<PlayerRef>>> directoryWaiters;

    public TpaLogger(JavaPlugin plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
        this.store = new LogStore(plugin.getDataFolder().toPath().resolve("logs"), config,
                plugin.getLogger());
    }

    public void start() {
        writer = new Thread(this::writerLoop, "SimpleTpa-LogWriter");
        writer.setDaemon(true);
        writer.start();
    }

    /** Stops the writer, which flushes anything queued up before shutting down. */
    public void shutdown() {
        stop.countDown();
        Thread w = writer;
        if (w == null) return;
        try {
            w.join(SHUTDOWN_WAIT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (w.isAlive()) {
            plugin.getLogger().warning(
                    "The TPA log writer did not finish in time; some entries may be lost.");
            w.interrupt();
        }
        synchronized (this) {
            directory = null;
        }
    }

    /** Whether logging is switched on. */
    public boolean enabled() {
        return config.logsEnabled();
    }

    /** Hand off an event from any thread. Never blocks. */
    public void log(LogEvent event) {
        if (!config.logsEnabled()) return;
        if (!queue.offer(event)) {
            // Queue full: count the loss and tell the admin about it, at most once per minute.
            dropped.incrementAndGet();
            long now = System.currentTimeMillis();
            long last = lastWarn.get();
            if (now - last >= WARN_INTERVAL_MS && lastWarn.compareAndSet(last, now)) {
                plugin.getLogger().warning("TPA log queue is full: dropped " + dropped.get()
                        + " events so far (disk too slow?).");
            }
        }
    }

    // --- writer thread ---

    private void writerLoop() {
        long nextSweep = System.currentTimeMillis() + SWEEP_INITIAL_DELAY_MS;
        while (true) {
            boolean stopping;
            try {
                stopping = stop.await(FLUSH_INTERVAL_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                stopping = true;
            }
            // On the final round we drain at most until shutdown()'s join timeout runs out,
            // so a mountain of queued writes can't leave the thread running forever.
            drain(stopping ? System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(
                    SHUTDOWN_WAIT_MS - 500) : Long.MAX_VALUE);
            if (stopping) return;

            long now = System.currentTimeMillis();
            if (now >= nextSweep) {
                nextSweep = now + SWEEP_INTERVAL_MS;
                try {
                    store.sweep();
                } catch (IOException | RuntimeException e) {
                    plugin.getLogger().log(Level.WARNING, "TPA log cleanup failed", e);
                }
            }
        }
    }

    /** Drain the queue batch by batch into the store. A failed write loses
     * only its own batch — the queue itself must not clog up because the disk is full. */
    private void drain(long deadlineNanos) {
        List<LogEvent> batch = new ArrayList<>();
        while (System.nanoTime() < deadlineNanos && queue.drainTo(batch, BATCH) > 0) {
            try {
                store.appendBatch(batch);
            } catch (IOException | RuntimeException e) {
                plugin.getLogger().log(Level.WARNING, "Could not write TPA logs ("
                        + batch.size() + " events lost)", e);
            }
            batch.clear();
        }
    }

    // --- reads (pool thread) ---

    /**
     * Async: the players found in the log index, cached for a short time.
     * {@code callback} runs on {@code viewer}'s region thread.
     */
    public void players(Player viewer, Consumer<List<PlayerRef>> callback) {
        Consumer<List<PlayerRef>> deliver = list -> Scheduling.run(plugin, viewer,
                () -> callback.accept(list));
        synchronized (this) {
            List<PlayerRef> cached = directory == null ? null : directory.get();
            if (cached != null) {
                deliver.accept(cached);
                return;
            }
            if (directoryWaiters != null) {
                directoryWaiters.add(deliver); // load already underway, just piggyback
                return;
            }
            directoryWaiters = new ArrayList<>();
            directoryWaiters.add(deliver);
        }
        Bukkit.getAsyncScheduler().runNow(plugin, task -> {
            List<PlayerRef> loaded;
            try {
                loaded = List.copyOf(store.readPlayers());
            } catch (IOException | RuntimeException e) {
                plugin.getLogger().log(Level.WARNING, "Could not read the TPA log index", e);
                loaded = List.of();
            }
            List<PlayerRef> result = loaded;
            long stamp = System.nanoTime();
            List<Consumer<List<PlayerRef>>> waiting;
            synchronized (this) {
                directory = new SoftReference<>(result);
                directoryStamp = stamp;
                waiting = directoryWaiters;
                directoryWaiters = null;
            }
            // The TTL timer only clears the cache if it hasn't been reloaded in the meantime.
            Bukkit.getAsyncScheduler().runDelayed(plugin, t -> {
                synchronized (this) {
                    if (directoryStamp == stamp) directory = null;
                }
            }, DIRECTORY_TTL_SECONDS, TimeUnit.SECONDS);
            if (waiting != null) waiting.forEach(waiter -> waiter.accept(result));
        });
    }

    /**
     * Async: one page of a player's history.
     * The heavy part (reading and parsing the files) happens on the pool thread,
     * the callback on the viewer's region thread.
     */
    public void history(Player viewer, UUID player, LogCategory category, int page, int size,
                        Consumer<HistoryPage> callback) {
        long timeoutMs = config.requestTimeoutSeconds() * 1000L;
        Bukkit.getAsyncScheduler().runNow(plugin, task -> {
            List<HistoryRecord> all;
            try {
                all = LogHistory.build(store.readAll(player), category, player,
                        System.currentTimeMillis(), timeoutMs);
            } catch (IOException | RuntimeException e) {
                plugin.getLogger().log(Level.WARNING,
                        "Could not read the TPA log of " + player, e);
                all = List.of();
            }
            int pages = Math.max(1, (all.size() + size - 1) / size);
            int clamped = Math.clamp(page, 0, pages - 1);
            HistoryPage result = new HistoryPage(
                    List.copyOf(all.subList(clamped * size, Math.min(all.size(), (clamped + 1) * size))),
                    clamped, pages, all.size());
            Scheduling.run(plugin, viewer, () -> callback.accept(result));
        });
    }
}
