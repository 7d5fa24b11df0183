/*
 * Tracks teleport requests between online players, the cooldown between a player's requests, and
 * the countdown warmup before an accepted teleport completes. sendRequest validates and files a
 * request under its target. accept, deny, cancelSent and the once-a-second sweepExpired each take
 * requests back out. accept hands off to startTeleport, which either teleports at once or
 * registers a Warmup whose repeating task counts down and then calls teleport. teleport finds a
 * safe spot on the destination player's scheduler and moves the traveler on the traveler's own
 * scheduler. Synchronized methods guard pending and cooldowns, while warmups is a concurrent map
 * because hasWarmup and the countdown task read it without the lock.
 */
package me.credible.simpletpa.manager;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import me.credible.simpletpa.animation.AnimationManager;
import me.credible.simpletpa.config.ConfigManager;
import me.credible.simpletpa.log.LogEvent;
import me.credible.simpletpa.log.LogType;
import me.credible.simpletpa.log.TpaLogger;
import me.credible.simpletpa.model.RequestType;
import me.credible.simpletpa.model.TpaRequest;
import me.credible.simpletpa.util.Scheduling;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class TpaManager {

    /**
     * Snapshot of one running warmup: who the traveler is heading to, who sent the request, and
     * the block the traveler stood on at the start; task and bar are attached after construction
     * by startTeleport.
     */
    private static final class Warmup {
        final UUID destination;
        final UUID sender;
        final UUID world;
        final int x, y, z;
        ScheduledTask task;
        BossBar bar;

        Warmup(UUID destination, UUID sender, Location start) {
            this.destination = destination;
            this.sender = sender;
            // Only the world UID and integer block coordinates are kept, so handleMove can compare
            // positions without holding a Location.
            this.world = start.getWorld().getUID();
            this.x = start.getBlockX();
            this.y = start.getBlockY();
            this.z = start.getBlockZ();
        }
    }

    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final SafetyManager safety;

    // Target -> (Sender -> Request); at most one request per sender per target.
    private final Map<UUID, LinkedHashMap<UUID, TpaRequest>> pending = new HashMap<>();
    /**
     * Sender UUID to the epoch millisecond when their cooldown ends; stale entries are dropped by
     * cooldownRemainingSeconds on lookup and by sweepExpired.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Keyed by traveler UUID, so a player can have at most one warmup at a time.
     */
    private final Map<UUID, Warmup> warmups = new ConcurrentHashMap<>();
    private final ScheduledTask expirySweep;

    private final CooldownBarManager cooldownBars;
    private final PendingBarManager pendingBars;
    private final PlayerDataManager playerData;
    private final AnimationManager animations;
    private final TpaLogger logger;

    public TpaManager(JavaPlugin plugin, ConfigManager config, SafetyManager safety, PlayerDataManager playerData,
                      AnimationManager animations, TpaLogger logger) {
        this.plugin = plugin;
        this.config = config;
        this.safety = safety;
        this.playerData = playerData;
        this.animations = animations;
        this.logger = logger;
        this.cooldownBars = new CooldownBarManager(plugin, config, playerData);
        this.pendingBars = new PendingBarManager(plugin, config, this, playerData);
        // Runs sweepExpired on the global region scheduler every 20 ticks, first after 20 ticks;
        // shutdown cancels it.
        this.expirySweep = plugin.getServer().getGlobalRegionScheduler()
                .runAtFixedRate(plugin, task -> sweepExpired(), 20L, 20L);
    }

    // ----- Requests -----

    public void hideCooldownBar(Player player) {
        cooldownBars.hideNow(player);
    }

    /**
     * Checks run in a fixed order (self, ignored, toggled off, cross-world, cooldown); the first
     * that fails sends its message and returns before anything is stored or logged.
     */
    public synchronized void sendRequest(Player sender, Player target, RequestType type) {
        UUID s = sender.getUniqueId();
        UUID t = target.getUniqueId();

        if (s.equals(t)) {
            config.send(sender, "cannot-self");
            return;
        }
        if (playerData.isIgnored(target, s)) {
            config.send(sender, "cannot-send");
            return;
        }
        if (playerData.requestsDisabled(target) && !sender.hasPermission("simpletpa.bypass.toggle")) {
            config.send(sender, "target-disabled", ConfigManager.name("target", target));
            return;
        }
        if (!crossWorldAllowed(sender, target)) {
            config.send(sender, "cross-world-denied");
            return;
        }
        long remaining = cooldownRemainingSeconds(s);
        // Holders of the cooldown bypass still get a cooldown entry recorded below; they are only
        // exempt from this check and from the bar.
        if (remaining > 0 && !sender.hasPermission("simpletpa.bypass.cooldown")) {
            config.send(sender, "cooldown", Placeholder.unparsed("seconds", String.valueOf(remaining)));
            return;
        }

        LinkedHashMap<UUID, TpaRequest> requests = pending.computeIfAbsent(t, k -> new LinkedHashMap<>());
        // Removing first is what moves a repeated sender to the end, because put on an existing
        // key keeps that key's original position.
        requests.remove(s); // a new request re-sends; insertion order = newest last
        requests.put(s, new TpaRequest(s, t, type, System.currentTimeMillis()));
        logger.log(LogEvent.of(LogType.REQUEST_SENT, s, sender.getName(), t, target.getName(), type));

        if (config.cooldownSeconds() > 0) {
            // For example, a cooldown of 5 seconds gives 5000 ms, so a request sent at time T
            // blocks the sender until T + 5000.
            long cooldownMs = config.cooldownSeconds() * 1000L;
            cooldowns.put(s, System.currentTimeMillis() + cooldownMs);
            if (!sender.hasPermission("simpletpa.bypass.cooldown")) {
                cooldownBars.start(sender, cooldownMs);
            }
        }

        String timeout = String.valueOf(config.requestTimeoutSeconds());
        boolean tpa = type == RequestType.TPA;
        config.send(sender, tpa ? "request-sent-tpa" : "request-sent-tpahere",
                ConfigManager.name("target", target), Placeholder.unparsed("seconds", timeout));
        config.send(target, tpa ? "request-received-tpa" : "request-received-tpahere",
                ConfigManager.name("sender", sender), Placeholder.unparsed("seconds", timeout));
        config.playSound("request-received", target);
    }

    private void logRequest(LogType type, TpaRequest req, UUID actor, String actorName, String otherName) {
        // The logged counterpart is whichever side of the request the actor is not: the target
        // when the sender acts, otherwise the sender.
        UUID other = actor.equals(req.sender()) ? req.target() : req.sender();
        logger.log(LogEvent.of(type, actor, actorName, other, otherName, req.type()));
    }

    /**
     * Falls back from the live name to the last known offline name, and finally to the first eight
     * characters of the UUID string.
     */
    private static String nameOf(UUID id, Player online) {
        if (online != null) return online.getName();
        String known = Bukkit.getOfflinePlayer(id).getName();
        return known != null ? known : id.toString().substring(0, 8);
    }

    /**
     * Any one of the three conditions is enough: cross-world allowed by config, same world, or the
     * sender's bypass permission.
     */
    private boolean crossWorldAllowed(Player sender, Player target) {
        return config.allowCrossWorld()
                || sender.getWorld().equals(target.getWorld())
                || sender.hasPermission("simpletpa.bypass.world");
    }

    private synchronized long cooldownRemainingSeconds(UUID uuid) {
        Long until = cooldowns.get(uuid);
        if (until == null) return 0L;
        long ms = until - System.currentTimeMillis();
        if (ms <= 0) {
            cooldowns.remove(uuid);
            return 0L;
        }
        // For example, 1500 ms left gives (1500 + 999) / 1000 = 2 seconds, and exactly 1000 ms
        // gives 1, so a positive remainder never reports 0.
        return (ms + 999) / 1000; // ceiling seconds
    }

    /** Finds a pending request to {@code target}: the named sender's, or the newest one without a name. */
    public synchronized Optional<TpaRequest> findRequest(UUID target, UUID senderFilter) {
        LinkedHashMap<UUID, TpaRequest> requests = pending.get(target);
        if (requests == null || requests.isEmpty()) return Optional.empty();
        // With a sender named, there is no fallback to another sender's request if that one is
        // missing.
        if (senderFilter != null) return Optional.ofNullable(requests.get(senderFilter));
        TpaRequest last = null;
        for (TpaRequest r : requests.values()) last = r; // LinkedHashMap preserves insertion order
        return Optional.ofNullable(last);
    }

    /** Senders with a live request to this target, oldest first. */
    public synchronized List<UUID> pendingSenders(UUID target) {
        LinkedHashMap<UUID, TpaRequest> requests = pending.get(target);
        // A copy, so callers can iterate while requests are added or removed.
        return requests == null ? List.of() : new ArrayList<>(requests.keySet());
    }

    /**
     * A request whose sender is offline, or that fails the cross-world check, is discarded; a
     * request whose traveler is already warming up stays pending so it can be accepted later.
     */
    public synchronized void accept(Player target, UUID senderFilter) {
        Optional<TpaRequest> found = findRequest(target.getUniqueId(), senderFilter);
        if (found.isEmpty()) {
            config.send(target, "no-pending-request");
            return;
        }
        TpaRequest req = found.get();

        Player sender = Bukkit.getPlayer(req.sender());
        if (sender == null) {
            removeRequest(req);
            config.send(target, "no-pending-request");
            return;
        }
        if (!crossWorldAllowed(sender, target)) {
            removeRequest(req);
            config.send(target, "cross-world-denied");
            config.send(sender, "cross-world-denied");
            return;
        }
        if (warmups.containsKey(req.traveler())) {
            config.send(target, "warmup-busy");
            return;
        }

        // The request is removed only after every check has passed, so a busy traveler does not
        // lose it.
        removeRequest(req);
        logRequest(LogType.ACCEPTED, req, target.getUniqueId(), target.getName(), sender.getName());
        config.send(target, "request-accepted", ConfigManager.name("player", sender));
        config.send(sender, "request-accepted-notify", ConfigManager.name("player", target));

        // For TPA the sender travels to the target; for any other type the target travels to the
        // sender.
        Player traveler = req.type() == RequestType.TPA ? sender : target;
        Player destination = req.type() == RequestType.TPA ? target : sender;
        // startTeleport is synchronized too, so it waits for this lock to be released before it
        // runs.
        Scheduling.run(plugin, traveler, () -> startTeleport(traveler, destination, sender, target));
    }

    /**
     * The request is removed and logged even if its sender is offline; chat messages go out only
     * when the sender is online.
     */
    public synchronized void deny(Player target, UUID senderFilter) {
        Optional<TpaRequest> found = findRequest(target.getUniqueId(), senderFilter);
        if (found.isEmpty()) {
            config.send(target, "no-pending-request");
            return;
        }
        TpaRequest req = found.get();
        removeRequest(req);
        Player sender = Bukkit.getPlayer(req.sender());
        logRequest(LogType.DENIED, req, target.getUniqueId(), target.getName(), nameOf(req.sender(), sender));
        if (sender != null) {
            config.send(target, "request-denied", ConfigManager.name("player", sender));
            config.send(sender, "request-denied-notify", ConfigManager.name("player", target));
        }
    }

    /**
     * Gathers both this player's pending requests and any warmups started from their requests,
     * then cancels the warmups before removing the requests.
     */
    public synchronized void cancelSent(Player sender) {
        UUID s = sender.getUniqueId();
        List<TpaRequest> mine = new ArrayList<>();
        pending.values().forEach(m -> {
            TpaRequest request = m.get(s);
            if (request != null) mine.add(request);
        });
        List<UUID> travelers = warmups.entrySet().stream()
                .filter(e -> e.getValue().sender.equals(s))
                .map(Map.Entry::getKey).toList();
        if (mine.isEmpty() && travelers.isEmpty()) {
            config.send(sender, "no-sent-requests");
            return;
        }
        for (UUID travelerId : travelers) {
            cancelWarmup(travelerId, "warmup-cancelled-request");
            Player traveler = Bukkit.getPlayer(travelerId);
            // When the sender is the traveler, cancelWarmup has already messaged them, so the
            // extra cancelled message is skipped.
            if (traveler != null && !traveler.equals(sender)) {
                config.send(sender, "request-cancelled", ConfigManager.name("target", traveler));
            }
        }
        for (TpaRequest r : mine) {
            removeRequest(r);
            Player target = Bukkit.getPlayer(r.target());
            logRequest(LogType.CANCELLED, r, s, sender.getName(), nameOf(r.target(), target));
            if (target != null) {
                config.send(sender, "request-cancelled", ConfigManager.name("target", target));
                config.send(target, "request-cancelled-notify", ConfigManager.name("sender", sender));
            }
        }
    }

    /**
     * Dropping an emptied inner map keeps pending free of targets with no requests.
     */
    private synchronized void removeRequest(TpaRequest req) {
        LinkedHashMap<UUID, TpaRequest> requests = pending.get(req.target());
        if (requests == null) return;
        requests.remove(req.sender());
        if (requests.isEmpty()) pending.remove(req.target());
    }

    /** Newest pending outbound request per sender. */
    public synchronized Map<UUID, TpaRequest> latestSentBySender() {
        Map<UUID, TpaRequest> latest = new HashMap<>();
        for (LinkedHashMap<UUID, TpaRequest> requests : pending.values()) {
            for (TpaRequest r : requests.values()) {
                // Keeps the request with the larger createdAt; on a tie the one visited later
                // wins.
                latest.merge(r.sender(), r, (a, b) -> b.createdAt() >= a.createdAt() ? b : a);
            }
        }
        return latest;
    }

    /**
     * Expired requests are collected first and removed afterwards, because removeRequest changes
     * the maps being iterated.
     */
    private synchronized void sweepExpired() {
        long limit = config.requestTimeoutSeconds() * 1000L;
        long now = System.currentTimeMillis();
        cooldowns.values().removeIf(until -> until <= now);

        List<TpaRequest> expired = new ArrayList<>();
        for (LinkedHashMap<UUID, TpaRequest> requests : pending.values()) {
            for (TpaRequest r : requests.values()) {
                // For example, a 60-second timeout gives a limit of 60000 ms, so a request created
                // at 1000 expires on the first sweep at or after 61000; a timeout of 0 expires
                // every request on the next sweep.
                if (now - r.createdAt() >= limit) expired.add(r);
            }
        }
        for (TpaRequest r : expired) {
            removeRequest(r);
            Player sender = Bukkit.getPlayer(r.sender());
            Player target = Bukkit.getPlayer(r.target());
            logRequest(LogType.EXPIRED, r, r.sender(), nameOf(r.sender(), sender), nameOf(r.target(), target));
            // The expiry is always logged, but it is announced only when both players are still
            // online.
            if (sender != null && target != null) {
                config.send(sender, "request-expired-sender", ConfigManager.name("target", target));
                config.send(target, "request-expired-target", ConfigManager.name("sender", sender));
            }
        }
    }

    // ----- Warmups -----

    public boolean hasWarmup(UUID uuid) {
        // Not synchronized; it relies on warmups being a ConcurrentHashMap.
        return warmups.containsKey(uuid);
    }

    private synchronized void startTeleport(Player traveler, Player destination, Player sender, Player acceptor) {
        // Re-check on the traveler's region thread: a concurrent accept may already have started this warmup.
        if (warmups.containsKey(traveler.getUniqueId())) {
            config.send(acceptor, "warmup-busy");
            return;
        }
        int seconds = config.warmupSeconds();
        // A zero or negative warmup, or the traveler's bypass permission, skips the countdown and
        // teleports at once.
        if (seconds <= 0 || traveler.hasPermission("simpletpa.bypass.warmup")) {
            teleport(traveler.getUniqueId(), destination.getUniqueId(), sender.getUniqueId());
            return;
        }

        UUID id = traveler.getUniqueId();
        // The starting block is taken from the traveler's position at the moment the warmup
        // begins.
        Warmup warmup = new Warmup(destination.getUniqueId(), sender.getUniqueId(), traveler.getLocation());
        warmups.put(id, warmup);
        config.send(traveler, "warmup-start", Placeholder.unparsed("seconds", String.valueOf(seconds)));
        boolean bossbar = config.warmupDisplay() == ConfigManager.WarmupDisplay.BOSSBAR;
        if (bossbar) {
            warmup.bar = BossBar.bossBar(Component.empty(), 1f, BossBar.Color.PURPLE, BossBar.Overlay.PROGRESS);
            traveler.showBossBar(warmup.bar);
        }
        // Converts seconds to ticks at 20 ticks per second, matching the 20-tick period of the
        // task below.
        animations.startWarmup(traveler, seconds * 20);

        // A one-element array acts as a counter that the lambda can change.
        int[] remaining = {seconds};
        // The first run comes after 1 tick and then every 20; with 3 seconds it shows 3, 2 and 1,
        // and the fourth run teleports. The retired callback clears the warmup if the player's
        // scheduler drops the task.
        warmup.task = traveler.getScheduler().runAtFixedRate(plugin, task -> {
            Player p = Bukkit.getPlayer(id);
            // The identity check stops an old task once its warmup was cancelled and a new one
            // started for the same player.
            if (p == null || warmups.get(id) != warmup) {
                task.cancel(); // player left, or warmup was cancelled or replaced
                return;
            }
            if (remaining[0] <= 0) {
                // clearWarmup returns null if another path already removed this warmup, which
                // prevents a double teleport.
                Warmup w = clearWarmup(id);
                if (w != null) teleport(id, w.destination, w.sender);
                return;
            }
            Component text = config.raw(bossbar ? "warmup-bossbar" : "warmup-actionbar",
                    Placeholder.unparsed("seconds", String.valueOf(remaining[0])));
            if (bossbar) {
                warmup.bar.name(text);
                // Progress shrinks with the count, for example 3/3, 2/3, then 1/3 for a 3-second
                // warmup.
                warmup.bar.progress(Math.clamp((float) remaining[0] / seconds, 0f, 1f));
            } else {
                p.sendActionBar(text);
            }
            config.playSound("warmup-tick", p);
            remaining[0]--;
        }, () -> clearWarmup(id), 1L, 20L);
    }

    /**
     * Does nothing if no warmup exists; otherwise logs the message key as the reason and, for an
     * online player, blanks the action bar so no stale countdown stays on screen.
     */
    public synchronized void cancelWarmup(UUID uuid, String messageKey) {
        Warmup w = clearWarmup(uuid);
        if (w == null) return;
        Player p = Bukkit.getPlayer(uuid);
        logger.log(LogEvent.of(LogType.WARMUP_CANCELLED, uuid, nameOf(uuid, p),
                w.destination, nameOf(w.destination, Bukkit.getPlayer(w.destination)), null)
                .withDetail(messageKey));
        if (p != null) {
            p.sendActionBar(Component.empty());
            config.send(p, messageKey);
            config.playSound("cancelled", p);
        }
    }

    /**
     * Removing from the map first makes repeated calls harmless, since a second call finds nothing
     * and returns null.
     */
    private synchronized Warmup clearWarmup(UUID uuid) {
        Warmup w = warmups.remove(uuid);
        if (w == null) return null;
        animations.stopWarmup(uuid);
        if (w.task != null) w.task.cancel();
        if (w.bar != null) {
            // Hide the bar on the player's own thread.
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) Scheduling.run(plugin, p, () -> p.hideBossBar(w.bar));
        }
        return w;
    }

    /**
     * Compares only block coordinates and world, so turning or shifting inside the starting block
     * does not cancel.
     */
    public synchronized void handleMove(Player player, Location to) {
        Warmup w = warmups.get(player.getUniqueId());
        if (w == null || !config.cancelOnMove()) return;
        if (!to.getWorld().getUID().equals(w.world)
                || to.getBlockX() != w.x || to.getBlockY() != w.y || to.getBlockZ() != w.z) {
            cancelWarmup(player.getUniqueId(), "warmup-cancelled-move");
        }
    }

    public synchronized void handleExternalTeleport(Player player) {
        if (warmups.containsKey(player.getUniqueId())) {
            cancelWarmup(player.getUniqueId(), "warmup-cancelled-teleport");
        }
    }

    public synchronized void handleDeath(Player player) {
        if (warmups.containsKey(player.getUniqueId())) {
            cancelWarmup(player.getUniqueId(), "warmup-cancelled-death");
        }
    }

    public synchronized void handleDamage(Player player) {
        if (config.cancelOnDamage() && warmups.containsKey(player.getUniqueId())) {
            cancelWarmup(player.getUniqueId(), "warmup-cancelled-damage");
        }
    }

    // ----- Teleportation -----

    private void teleport(UUID travelerId, UUID destinationId, UUID senderId) {
        Player traveler = Bukkit.getPlayer(travelerId);
        if (traveler == null || traveler.isDead()) return;
        Player destination = Bukkit.getPlayer(destinationId);
        if (destination == null) {
            config.send(traveler, "teleport-target-offline");
            return;
        }
        Player requester = Bukkit.getPlayer(senderId);
        // The cross-world bypass is checked on the requester, not on the traveler.
        if (!config.allowCrossWorld()
                && !traveler.getWorld().equals(destination.getWorld())
                && (requester == null || !requester.hasPermission("simpletpa.bypass.world"))) {
            // Re-checked at completion time: worlds may have diverged during the warmup.
            config.send(traveler, "cross-world-denied");
            config.send(destination, "cross-world-denied");
            return;
        }

        // The safe-spot search runs on the destination's scheduler and the move on the traveler's;
        // the second callback reports the destination as offline.
        Scheduling.run(plugin, destination, () -> {
            Optional<Location> safe = safety.findSafe(destination.getLocation());
            if (safe.isEmpty()) {
                config.send(traveler, "teleport-unsafe", ConfigManager.name("player", destination));
                config.send(destination, "teleport-unsafe-notify", ConfigManager.name("player", traveler));
                return;
            }
            Scheduling.run(plugin, traveler, () -> teleportTo(traveler, destination, safe.get()));
        }, () -> config.send(traveler, "teleport-target-offline"));
    }

    private void teleportTo(Player traveler, Player destination, Location to) {
        if (traveler.isDead()) return;
        // Cloned because from.add below changes the Location in place.
        Location from = traveler.getLocation().clone();
        // The traveler leaves any vehicle before the teleport is requested.
        if (traveler.isInsideVehicle()) traveler.leaveVehicle();
        // The result arrives from the async teleport, so handling is moved back onto the
        // traveler's scheduler; an exceptional completion is logged and reported as a failure.
        traveler.teleportAsync(to, PlayerTeleportEvent.TeleportCause.COMMAND).thenAccept(success ->
            Scheduling.run(plugin, traveler, () -> {
                if (!success) {
                    config.send(traveler, "teleport-failed");
                    return;
                }
                logger.log(LogEvent.of(LogType.TELEPORTED, traveler.getUniqueId(), traveler.getName(),
                        destination.getUniqueId(), destination.getName(), null)
                        .at(traveler.getLocation()));
                // Particles play one block above both the old and the new position.
                config.spawnParticles("teleport", from.add(0, 1, 0), traveler);
                config.spawnParticles("teleport", traveler.getLocation().add(0, 1, 0), traveler);
                config.playSound("teleport", traveler);
                config.send(traveler, "teleport-success", ConfigManager.name("player", destination));
                if (!destination.equals(traveler)) {
                    config.send(destination, "teleport-success-notify", ConfigManager.name("player", traveler));
                }
            })).exceptionally(ex -> {
            plugin.getLogger().log(Level.WARNING, "Teleport of " + traveler.getName() + " failed", ex);
            Scheduling.run(plugin, traveler, () -> config.send(traveler, "teleport-failed"));
            return null;
        });
    }

    // ----- Lifecycle -----

    public synchronized void handleQuit(UUID uuid) {
        pending.remove(uuid); // requests sent to them
        Iterator<LinkedHashMap<UUID, TpaRequest>> it = pending.values().iterator();
        while (it.hasNext()) {
            LinkedHashMap<UUID, TpaRequest> m = it.next();
            m.remove(uuid);
            if (m.isEmpty()) it.remove();
        }
        clearWarmup(uuid);
        cooldownBars.remove(uuid);
        pendingBars.remove(uuid);
        animations.remove(uuid);
        // Warmups teleporting *to* this player can no longer succeed; cancel them eagerly.
        List<UUID> waiting = warmups.entrySet().stream()
                .filter(e -> e.getValue().destination.equals(uuid))
                .map(Map.Entry::getKey).toList();
        for (UUID id : waiting) {
            cancelWarmup(id, "teleport-target-offline");
        }
    }

    public synchronized void shutdown() {
        // The sweep is cancelled first so it cannot run against state that is being cleared.
        expirySweep.cancel();
        cooldownBars.shutdown();
        pendingBars.shutdown();
        // Iterates over a copy because clearWarmup removes entries from warmups.
        for (UUID id : new ArrayList<>(warmups.keySet())) {
            clearWarmup(id);
        }
        pending.clear();
        cooldowns.clear();
    }
}
