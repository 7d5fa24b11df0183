package me.credible.simpletpa.manager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import me.credible.simpletpa.config.ConfigManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.BoundingBox;

/**
 * Finds a safe teleport target around a location.
 * <p>
 * Search: every offset in a cube around the origin, nearest first, with
 * vertical distance weighted more than horizontal distance. The search radius
 * comes from {@link ConfigManager#safeRadius()}.
 * <p>
 * It is also accepted if the player stands inside a partial collision block
 * (slab, stair, farmland, …) whose topmost collision point ends at the
 * exact sub-position they would stand on. "The exact height" is hard-coded to
 * {@code ±0.02} blocks because AABB floats rarely
 * end up with exactly identical values.
 */
public final class SafetyManager {

    /** Blocks anyone should never stand in — plus liquids (caught separately). */
    private static final Set<Material> HAZARDS = Set.of(
            Material.LAVA, Material.FIRE, Material.SOUL_FIRE, Material.MAGMA_BLOCK,
            Material.CACTUS, Material.CAMPFIRE, Material.SOUL_CAMPFIRE,
            Material.SWEET_BERRY_BUSH, Material.WITHER_ROSE,
            Material.POWDER_SNOW, Material.COBWEB, Material.POINTED_DRIPSTONE,
            Material.CAULDRON, Material.LAVA_CAULDRON, Material.POWDER_SNOW_CAULDRON,
            Material.NETHER_PORTAL, Material.END_PORTAL, Material.END_GATEWAY);

    private final ConfigManager config;

    public SafetyManager(ConfigManager config) {
        this.config = config;
    }

    /**
     * Finds a safe location at or near {@code origin}, inside the world border.
     * Returns {@code origin} itself when the safety check is disabled.
     *
     * @return a location, or an empty one when nothing in the radius is free of hazards
     */
    public Optional<Location> findSafe(Location origin) {
        World world = origin.getWorld();
        if (world == null) return Optional.empty();
        if (!config.safeTeleportCheck()) return Optional.of(origin);
        if (isSafe(origin)) return Optional.of(origin);

        int ox = origin.getBlockX(), oy = origin.getBlockY(), oz = origin.getBlockZ();
        Location probe = origin.clone();
        for (int[] o : offsets(config.safeRadius())) {
            int x = ox + o[0], y = oy + o[1], z = oz + o[2];
            if (!isSafeAt(world, x, y, z)) continue;
            probe.set(x + 0.5, y, z + 0.5);
            if (world.getWorldBorder().isInside(probe)) return Optional.of(probe);
        }
        return Optional.empty();
    }

    /** Offsets of the search cube for one radius, sorted by search order. */
    private record Offsets(int radius, int[][] list) {}

    private volatile Offsets cached = new Offsets(-1, new int[0][]);

    private int[][] offsets(int radius) {
        Offsets current = cached;
        if (radius == current.radius()) return current.list();
        int side = 2 * radius + 1;
        List<int[]> list = new ArrayList<>(side * side * side);
        for (int dx = -radius; dx <= radius; dx++)
            for (int dy = -radius; dy <= radius; dy++)
                for (int dz = -radius; dz <= radius; dz++)
                    list.add(new int[]{dx, dy, dz});
        // Nearest first: horizontal distance plus vertical distance weighted 1.5x.
        list.sort(Comparator.comparingDouble(o -> Math.sqrt(o[0] * o[0] + o[2] * o[2]) + 1.5 * Math.abs(o[1])));
        current = new Offsets(radius, list.toArray(new int[0][]));
        cached = current;
        return current.list();
    }

    /**
     * Whether the player would be well on the ground and not in a block when standing exactly at
     * {@code loc}, respecting partial collision blocks such as slabs and stairs.
     */
    public boolean isSafe(Location loc) {
        World world = loc.getWorld();
        if (world == null) return false;
        if (!world.getWorldBorder().isInside(loc)) return false;
        int x = loc.getBlockX(), y = loc.getBlockY(), z = loc.getBlockZ();
        if (isSafeAt(world, x, y, z)) return true;
        // If the player stands on a partial block such as a slab, the feet block is
        // that block: it also counts as safe when the two blocks above are free and
        // its top edge lies precisely at the sub-position.
        return isSafeAt(world, x, y + 1, z)
                && isPartialSupport(world.getBlockAt(x, y, z), loc.getY() - y);
    }

    /**
     * Whether the collision shape of a partial block — slab, stair, farmland,
     * paths, snow layers — ends exactly at sub-position {@code frac}.
     * Sub-positions at the very bottom or top of the block never match.
     */
    private boolean isPartialSupport(Block block, double frac) {
        if (frac < 0.001 || frac > 0.99) return false;
        if (HAZARDS.contains(block.getType()) || block.isLiquid() || block.isPassable()) return false;
        for (BoundingBox box : block.getCollisionShape().getBoundingBoxes()) {
            if (Math.abs(box.getMaxY() - frac) <= 0.02) return true;
        }
        return false;
    }

    private boolean isSafeAt(World world, int x, int y, int z) {
        if (y - 1 < world.getMinHeight() || y + 1 >= world.getMaxHeight()) return false;
        // Never place onto the nether roof.
        if (world.getEnvironment() == World.Environment.NETHER && y >= 127) return false;
        // Only ever inspect loaded chunks, so no chunk load is forced.
        if (!world.isChunkLoaded(x >> 4, z >> 4)) return false;
        Block below = world.getBlockAt(x, y - 1, z);
        Block feet = world.getBlockAt(x, y, z);
        Block head = world.getBlockAt(x, y + 1, z);
        return isSolidGround(below) && isFree(feet) && isFree(head);
    }

    private boolean isSolidGround(Block block) {
        Material type = block.getType();
        if (type.isAir() || HAZARDS.contains(type) || block.isLiquid()) return false;
        return type.isSolid();
    }

    /** Free if the block is not a hazard and does not block movement (grass, vines are allowed). */
    private boolean isFree(Block block) {
        Material type = block.getType();
        if (HAZARDS.contains(type) || block.isLiquid()) return false;
        return block.isPassable();
    }
}
