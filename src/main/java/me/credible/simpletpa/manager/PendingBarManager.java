package me.credible.simpletpa.manager;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.credible.simpletpa.config.ConfigManager;
import me.credible.simpletpa.model.RequestType;
import me.credible.simpletpa.model.TpaRequest;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Actionbar countdown for open requests.
 * <p>
 * Shows, for each sender, the countdown for their most recent outgoing request
 * in whole seconds. Updates are always dispatched to the sender's entity thread
 * (Folia: players can be anywhere).
 */
public final class PendingBarManager {

    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final TpaManager tpa;
    private final PlayerDataManager players;
    private final ScheduledTask task;
    /** sender → last shown rendering (suppresses redundant actionbar packets). */
    private final Map<UUID, Component> shown = new ConcurrentHashMap<>();

    public PendingBarManager(JavaPlugin plugin, ConfigManager config, TpaManager tpa,
                             PlayerDataManager players) {
        this.plugin = plugin;
        this.config = config;
        this.tpa = tpa;
        this.players = players;
        this.task = plugin.getServer().getGlobalRegionScheduler()
                .runAtFixedRate(plugin, t -> tick(), 10L, 10L);
    }

    public void remove(UUID uuid) {
        shown.remove(uuid);
    }

    public void shutdown() {
        task.cancel();
        for (UUID id : shown.keySet()) clear(id);
        shown.clear();
    }

    /** Global thread: finds each sender's newest unanswered request. */
    private void tick() {
        Map<UUID, TpaRequest> latest = config.pendingActionbar() ? tpa.latestSentBySender() : Map.of();
        for (var e : latest.entrySet()) {
            Player sender = Bukkit.getPlayer(e.getKey());
            if (sender == null) continue;
            TpaRequest req = e.getValue();
            sender.getScheduler().run(plugin, t -> update(sender, req), null);
        }
        // Senders who no longer have a pending request: remove the bar again.
        for (UUID id : shown.keySet()) {
            if (latest.containsKey(id)) continue;
            Player p = Bukkit.getPlayer(id);
            if (p == null) { shown.remove(id); continue; }
            p.getScheduler().run(plugin, t -> hide(p), () -> shown.remove(id));
        }
    }

    private void update(Player sender, TpaRequest req) {
        UUID id = sender.getUniqueId();
        Player target = Bukkit.getPlayer(req.target());
        // Switched off, target gone, or in warmup → no background display.
        if (target == null || tpa.hasWarmup(id) || players.pendingBarDisabled(sender)) {
            hide(sender);
            return;
        }
        long timeout = config.requestTimeoutSeconds() * 1000L;
        long remaining = Math.max(0, req.createdAt() + timeout - System.currentTimeMillis());
        long seconds = Math.max(0, (remaining + 999) / 1000);
        Component line = render(sender, req, target, seconds);
        // Only send a packet when the rendering actually changed (put returns the old value).
        if (!line.equals(shown.put(id, line))) {
            sender.sendActionBar(line);
        }
    }

    private void hide(Player player) {
        if (shown.remove(player.getUniqueId()) != null && !tpa.hasWarmup(player.getUniqueId())) {
            player.sendActionBar(Component.empty());
        }
    }

    private Component render(Player sender, TpaRequest req, Player target, long seconds) {
        TagResolver time = Placeholder.unparsed("seconds", String.valueOf(seconds));
        if (req.type() == RequestType.TPAHERE) {
            return config.raw("pending-actionbar-tpahere",
                    ConfigManager.name("target", target), time);
        }
        int warmup = config.warmupSeconds();
        if (warmup > 0 && !sender.hasPermission("simpletpa.bypass.warmup")) {
            return config.raw("pending-actionbar-tpa",
                    ConfigManager.name("target", target), time,
                    Placeholder.unparsed("warmup", String.valueOf(warmup)));
        }
        return config.raw("pending-actionbar-tpa-instant",
                ConfigManager.name("target", target), time);
    }

    /** Clears a leftover actionbar line on shutdown. */
    private static void clear(UUID id) {
        Player p = Bukkit.getPlayer(id);
        if (p != null) p.sendActionBar(Component.empty());
    }
}
