package me.credible.simpletpa.animation;

import java.util.List;

import me.credible.simpletpa.config.ConfigManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Cosmetic teleport-warmup effects. An animation is a pure function of time that emits particles
 * around the player, sampled every {@link AnimationManager} tick.
 */
public interface Animation {

    /**
     * Config-facing key, e.g. {@code vortex}. Lower-case, hyphenated. It is what a player's
     * selection refers to.
     */
    String id();

    /** Admin-facing name shown in the GUIs. */
    String displayName();

    /** Menu icon. */
    Material icon();

    /** Permission needed to select this animation; {@code simpletpa.animation.<id>} by default. */
    default String permission() {
        return "simpletpa.animation." + id();
    }

    /**
     * Emit one frame of the effect. Pure particle math only - no block or entity reads.
     *
     * @param base the player's location; particles are offsets from this point
     * @param tick 2-tick frame index since the animation started (age = elapsed ticks / 2)
     * @param progress 0.0 at warmup start to 1.0 at completion, so animations can close in or
     *     spiral toward the player as the teleport fires
     * @param spec the configured particle
     * @param viewers players the particles are shown to
     */
    void play(Location base, int tick, double progress, ConfigManager.ParticleSpec spec, List<Player> viewers);
}
