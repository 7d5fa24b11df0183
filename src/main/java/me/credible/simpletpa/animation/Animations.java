package me.credible.simpletpa.animation;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.credible.simpletpa.config.ConfigManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The built-in warmup animations.
 */
public enum Animations implements Animation {
    CLASSIC("classic", "Classic", Material.ENDER_PEARL) {

        @Override
        public void play(Location base, int tick, double progress, ConfigManager.ParticleSpec spec, List<Player> viewers) {
            // The configured particle, spawned once at body height.
            spec.spawn(base.clone().add(0, 1.0, 0), viewers);
        }
    },

    SPIRAL("spiral", "Spiral", Material.VINE) {

        @Override
        public void play(Location base, int tick, double progress, ConfigManager.ParticleSpec spec, List<Player> viewers) {
            // One helix rising off the player; particle N trails particle N-1 by a fixed angle and
            // height.
            helix(base, spec, viewers, tick, 0);
        }
    },

    DOUBLE_HELIX("double-helix", "Double helix", Material.TWISTING_VINES) {

        @Override
        public void play(Location base, int tick, double progress, ConfigManager.ParticleSpec spec, List<Player> viewers) {
            helix(base, spec, viewers, tick, 0);
            // A phase of PI puts the second strand on the opposite side of the first.
            helix(base, spec, viewers, tick, Math.PI);
        }
    },

    RINGS("rings", "Rings", Material.LEAD) {

        @Override
        public void play(Location base, int tick, double progress, ConfigManager.ParticleSpec spec, List<Player> viewers) {
            // Two rings climbing on staggered phases, so there is always motion in view.
            int n = Math.max(4, spec.count());
            for (int k = 0; k < 2; k++) {
                // Ring k=1 starts 0.95 higher, half the 1.9 cycle; at 0.1 per tick each ring loops
                // every 19 ticks.
                double y = mod(tick * 0.1 + k * (1.9 / 2), 1.9);
                for (int i = 0; i < n; i++) {
                    double a = (TWO_PI * i) / n;
                    point(base, spec, viewers, Math.cos(a) * 0.7, y, Math.sin(a) * 0.7);
                }
            }
        }
    },

    VORTEX("vortex", "Vortex", Material.FEATHER) {

        @Override
        public void play(Location base, int tick, double progress, ConfigManager.ParticleSpec spec, List<Player> viewers) {
            // A funnel spinning up from the ground: the ring tightens as the warmup completes, so
            // the effect climaxes with the teleport instead of idling at full size.
            int n = Math.max(4, spec.count());
            // Scale runs from 1.0 at progress 0 to 0.3 at progress 1, so the top radius goes from
            // 1.6 to about 0.48.
            double shrink = 1.0 - 0.7 * progress;
            for (int i = 0; i < n; i++) {
                double s = i / (double) n; // 0 at the feet, 1 overhead
                double a = tick * 0.5 + s * 9.0;
                double r = (0.2 + s * 1.4) * shrink;
                point(base, spec, viewers, Math.cos(a) * r, s * 2.2, Math.sin(a) * r);
            }
        }
    },

    HALO("halo", "Halo", Material.GOLD_NUGGET) {

        @Override
        public void play(Location base, int tick, double progress, ConfigManager.ParticleSpec spec, List<Player> viewers) {
            // An orbiting ring at head height with motes drifting randomly beneath it.
            int n = Math.max(4, spec.count());
            for (int i = 0; i < n; i++) {
                double a = (TWO_PI * i) / n + tick * 0.2;
                point(base, spec, viewers, Math.cos(a) * 0.4, 2.1, Math.sin(a) * 0.4);
            }
            ThreadLocalRandom rnd = ThreadLocalRandom.current();
            for (int k = 0; k < 2; k++) {
                double a = rnd.nextDouble(TWO_PI);
                double r = rnd.nextDouble(0.4);
                // Motes fall from head height and wrap at the ground; the second mote runs 1.0
                // block ahead.
                double y = 2.1 - mod(tick * 0.15 + k * 1.0, 2.1);
                point(base, spec, viewers, Math.cos(a) * r, y, Math.sin(a) * r);
            }
        }
    },

    ORB("orb", "Orb", Material.HEART_OF_THE_SEA) {

        @Override
        public void play(Location base, int tick, double progress, ConfigManager.ParticleSpec spec, List<Player> viewers) {
            // A sphere that contracts into the player as the warmup completes. The random direction
            // comes from normalising gaussian samples, which is uniform on the unit sphere.
            int n = Math.max(4, spec.count());
            // Radius is 1.3 at progress 0 and 0.3 at progress 1.
            double radius = 0.3 + 1.0 * (1.0 - progress);
            ThreadLocalRandom rnd = ThreadLocalRandom.current();
            for (int i = 0; i < n; i++) {
                double x = rnd.nextGaussian();
                double y = rnd.nextGaussian();
                double z = rnd.nextGaussian();
                double len = Math.sqrt(x * x + y * y + z * z);
                // Skips a near-zero vector, which would divide by almost nothing and give huge or
                // NaN coordinates; a skipped sample means fewer than n particles that tick.
                if (len < 1e-6) continue;
                point(base, spec, viewers, (x / len) * radius, 1.0 + (y / len) * radius, (z / len) * radius);
            }
        }
    };

    private static final double TWO_PI = 2.0 * Math.PI;

    private final String id;
    private final String displayName;
    private final Material icon;

    Animations(String id, String displayName, Material icon) {
        this.id = id;
        this.displayName = displayName;
        this.icon = icon;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String displayName() {
        return displayName;
    }

    @Override
    public Material icon() {
        return icon;
    }

    /** One helix of {@code count} particles climbing over two blocks, offset by {@code phase}. */
    private static void helix(Location base, ConfigManager.ParticleSpec spec, List<Player> viewers, int tick, double phase) {
        // Floor of 1 rather than 4, so a count of zero still draws one particle per helix.
        int n = Math.max(1, spec.count());
        for (int i = 0; i < n; i++) {
            double a = tick * 0.4 - i * 0.3 + phase;
            // Height climbs 0.12 per tick and wraps at 2.0, so the helix loops from feet to
            // overhead; each later particle sits 0.07 lower (tick 10, i 3: 1.2 - 0.21 = 0.99).
            double y = mod(tick * 0.12 - i * 0.07, 2.0);
            point(base, spec, viewers, Math.cos(a) * 0.8, y, Math.sin(a) * 0.8);
        }
    }

    /** One particle at an offset from the player. */
    private static void point(Location base, ConfigManager.ParticleSpec spec, List<Player> viewers, double dx, double dy, double dz) {
        spec.spawnAt(viewers, base.getX() + dx, base.getY() + dy, base.getZ() + dz);
    }

    /** Floored modulo: unlike {@code %} this never goes negative, so heights stay in range. */
    private static double mod(double value, double modulus) {
        // Worked example: mod(-0.5, 2.0) is (-0.5 + 2.0) % 2.0 = 1.5, where plain % would give
        // -0.5 and place the particle below the feet.
        return ((value % modulus) + modulus) % modulus;
    }
}
