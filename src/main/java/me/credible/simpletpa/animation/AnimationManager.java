package me.credible.simpletpa.animation;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.credible.simpletpa.config.ConfigManager;
import me.credible.simpletpa.manager.PlayerDataManager;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Drives cosmetic warmup animations. Two callers feed it: teleport warmups
 * ({@link #startWarmup}, running until stopped) and the GUI preview
 * ({@link #preview}, a fixed three-second timeline).
 *
 * <p>Ticking rides each player's own entity scheduler; the progress-state map is concurrent.
 * Playing is <em>best-effort</em>: when the schedule is rejected the animation simply has no
 * particles.
 */
public final class AnimationManager {

    // Ticker period in ticks (100 ms).
    private static final int PERIOD = 2;

    /** The selection value that means no animation for that player. */
    public static final String NONE = "none";

    /** Preview timeline length in ticks: three seconds. */
    public static final int PREVIEW_TICKS = 60;

    /** One running animation: which effect, for how long, and which timeline it follows. */
    private static final class Active {
        final Animation animation;
        final int duration; // ticks until progress reaches 1.0
        final boolean warmup; // plays until stopped vs. stops once duration has elapsed

        int elapsed;

        volatile ScheduledTask task;

        Active(Animation animation, int duration, boolean warmup) {
            this.animation = animation;
            this.duration = Math.max(1, duration);
            this.warmup = warmup;
        }
    }

    private static final List<Animation> ALL = List.of(Animations.values());

    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final PlayerDataManager players;

    /** Running animations keyed by player; a task stops once its entry is no longer mapped. */
    private final Map<UUID, Active> active = new ConcurrentHashMap<>();

    public AnimationManager(JavaPlugin plugin, ConfigManager config, PlayerDataManager players) {
        this.plugin = plugin;
        this.config = config;
        this.players = players;
    }

    /** Every animation the build ships, in menu order. */
    public List<Animation> all() {
        return ALL;
    }

    public Optional<Animation> byId(String id) {
        if (id == null) return Optional.empty();
        return ALL.stream().filter(a -> a.id().equals(id)).findFirst();
    }

    public boolean masterEnabled() {
        return config.animationsEnabled();
    }

    public boolean isEnabled(Animation animation) {
        return config.animationEnabled(animation.id());
    }

    public boolean isDefault(Animation animation) {
        return animation.id().equals(config.defaultAnimation());
    }

    /**
     * Whether the player may <em>select</em> the animation: it must be enabled, and either be the
     * configured default or the player must have its permission.
     */
    public boolean canUse(Player player, Animation animation) {
        return isEnabled(animation) && (isDefault(animation) || player.hasPermission(animation.permission()));
    }

    /** Enabled animations in menu order. */
    public List<Animation> enabledAnimations() {
        return ALL.stream().filter(this::isEnabled).toList();
    }

    /**
     * The animation that should play for this player's warmups, or null for none. Reads the saved
     * choice first (gated by master toggle, per-animation toggle, and permission) and falls back to
     * the configured default. A disabled default means "no animation", not "first enabled one".
     */
    public Animation effective(Player player) {
        if (!masterEnabled()) return null;
        String selected = players.animation(player);
        if (NONE.equals(selected)) return null;
        Optional<Animation> chosen = byId(selected);
        if (chosen.isPresent() && canUse(player, chosen.get())) return chosen.get();
        return byId(config.defaultAnimation()).filter(this::isEnabled).orElse(null);
    }

    /** Start the warmup animation. Replaces any running animation for the player. */
    public void startWarmup(Player player, int durationTicks) {
        Animation animation = effective(player);
        if (animation == null) return;
        play(player, new Active(animation, durationTicks, true));
    }

    /** Stop only a warmup-timeline animation; a one-shot preview is left running. */
    public void stopWarmup(UUID uuid) {
        Active a = active.get(uuid);
        if (a != null && a.warmup) stop(uuid, a);
    }

    /**
     * Play one animation once for the GUI preview. Returns false without disturbing anything when a
     * warmup animation is running.
     */
    public boolean preview(Player player, Animation animation) {
        Active current = active.get(player.getUniqueId());
        if (current != null && current.warmup) return false;
        play(player, new Active(animation, PREVIEW_TICKS, false));
        return true;
    }

    /** Cancel and forget a player's running animation, whatever its timeline. */
    public void remove(UUID uuid) {
        Active a = active.get(uuid);
        if (a != null) stop(uuid, a);
    }

    /** Cancel every running animation. */
    public void shutdown() {
        for (Map.Entry<UUID, Active> e : active.entrySet()) stop(e.getKey(), e.getValue());
    }

    // ---- ticker ----------------------------------------------------------------------------

    private void play(Player player, Active a) {
        UUID id = player.getUniqueId();
        Active previous = active.put(id, a);
        if (previous != null && previous.task != null) previous.task.cancel();
        a.task = player.getScheduler().runAtFixedRate(plugin, t -> tick(player, a), () -> active.remove(id, a), PERIOD, PERIOD);
        if (a.task == null) active.remove(id, a); // retired entity or rejected schedule
    }

    private void stop(UUID id, Active a) {
        active.remove(id, a);
        if (a.task != null) a.task.cancel();
    }

    private void tick(Player p, Active a) {
        // Replaced, stopped, or a finished preview: cancel.
        if (active.get(p.getUniqueId()) != a || (!a.warmup && a.elapsed >= a.duration)) {
            stop(p.getUniqueId(), a);
            return;
        }
        ConfigManager.ParticleSpec spec = config.animationSpec(a.animation.id());
        if (spec != null && spec.particle() != null) {
            double progress = Math.clamp((double) a.elapsed / a.duration, 0.0, 1.0);
            Location base = p.getLocation();
            a.animation.play(base, a.elapsed / PERIOD, progress, spec, ConfigManager.viewers(base, p));
        }
        a.elapsed += PERIOD;
    }
}
