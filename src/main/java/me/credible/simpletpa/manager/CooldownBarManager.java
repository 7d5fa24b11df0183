package me.credible.simpletpa.manager;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.credible.simpletpa.config.ConfigManager;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Boss bar that visibly ticks down the remaining cooldown after a request.
 * Active for the duration of the cooldown; the player's own toggle only
 * controls visibility, not the reading.
 */
public final class CooldownBarManager {

    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final PlayerDataManager data;

    private static final class Active {
        final BossBar bar;
        final long end;
        final long total;
        long shownSeconds = -1;
        boolean visible;
        volatile ScheduledTask task;

        Active(long end, long total) {
            this.bar = BossBar.bossBar(Component.empty(), 1f,
                    BossBar.Color.YELLOW, BossBar.Overlay.PROGRESS);
            this.end = end;
            this.total = total;
        }
    }

    private final Map<UUID, Active> bars = new ConcurrentHashMap<>();

    public CooldownBarManager(JavaPlugin plugin, ConfigManager config, PlayerDataManager data) {
        this.plugin = plugin;
        this.config = config;
        this.data = data;
    }

    /** Starts a bar for {@code totalMillis}. */
    public void start(Player player, long totalMillis) {
        UUID id = player.getUniqueId();
        remove(id); // restart if somehow still active
        if (!config.cooldownBar() || totalMillis <= 0) return;

        Active a = new Active(System.currentTimeMillis() + totalMillis, totalMillis);
        a.bar.color(config.cooldownBarColor());
        bars.put(id, a);
        // If the player entity is retired, drop this instance from the registry.
        a.task = player.getScheduler().runAtFixedRate(plugin, t -> tick(player, a),
                () -> bars.remove(id, a), 2L, 2L);
        update(a);
        if (!data.cooldownBarDisabled(player)) {
            player.showBossBar(a.bar);
            a.visible = true;
        }
    }

    /** Removes the bar immediately. */
    public void remove(UUID uuid) {
        Active a = bars.remove(uuid);
        if (a == null) return;
        if (a.task != null) a.task.cancel();
        Player p = Bukkit.getPlayer(uuid);
        if (p != null) p.hideBossBar(a.bar);
    }

    public void shutdown() {
        for (UUID id : bars.keySet()) remove(id);
    }

    /** Keeps visibility and progress in sync while the cooldown is active. */
    private void tick(Player p, Active a) {
        // Replaced or expired: stop this instance.
        if (bars.get(p.getUniqueId()) != a || System.currentTimeMillis() >= a.end) {
            bars.remove(p.getUniqueId(), a);   // remove this instance (not a newer one)
            a.task.cancel();
            p.hideBossBar(a.bar);
            return;
        }
        boolean want = config.cooldownBar() && !data.cooldownBarDisabled(p);
        if (want && !a.visible) {
            a.bar.color(config.cooldownBarColor());
            update(a);
            p.showBossBar(a.bar);
            a.visible = true;
        } else if (!want && a.visible) {
            p.hideBossBar(a.bar);
            a.visible = false;
        }
        if (a.visible) {
            a.bar.color(config.cooldownBarColor());
            update(a);
        }
    }

    /**
     * Hides the bar immediately without removing it from the registry.
     */
    public void hideNow(Player player) {
        Active a = bars.get(player.getUniqueId());
        if (a != null && a.visible) {
            player.hideBossBar(a.bar);
            a.visible = false; // tick() re-shows the bar when it is wanted
        }
    }

    private void update(Active a) {
        long remainingMs = Math.max(0, a.end - System.currentTimeMillis());
        a.bar.progress(Math.clamp((float) remainingMs / a.total, 0f, 1f));
        long seconds = (remainingMs + 999) / 1000; // rounded up so "1" lingers for a second
        if (seconds != a.shownSeconds) {
            a.shownSeconds = seconds;
            a.bar.name(config.raw("cooldown-bar", Placeholder.unparsed("seconds", String.valueOf(seconds))));
        }
    }
}
