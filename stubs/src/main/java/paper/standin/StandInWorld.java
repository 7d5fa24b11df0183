// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A flat world: STONE up to y=62, GRASS_BLOCK at y=63, air above; heights -64..320. Blocks can be
 * changed with {@link #setBlock}; every chunk counts as loaded. The border is a square around its
 * center (by default 0,0 and 59,999,968 blocks wide, as in vanilla).
 */
public final class StandInWorld implements World {

    /** Top of the ground: the grass layer. */
    public static final int GROUND_Y = 63;

    private record Pos(int x, int y, int z) {}

    private final StandInServer server;
    private final String name;
    private final Environment environment;
    private final UUID uid;
    private final Map<Pos, Material> changed = new ConcurrentHashMap<>();
    private final Border border = new Border();

    StandInWorld(StandInServer server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Places a block (AIR removes it back to air, whatever the terrain had). */
    public void setBlock(int x, int y, int z, Material type) {
        changed.put(new Pos(x, y, z), type);
    }

    /** The block type at a position. */
    public Material typeAt(int x, int y, int z) {
        Material type = changed.get(new Pos(x, y, z));
        if (type != null) return type;
        if (y < getMinHeight() || y >= getMaxHeight() || y > GROUND_Y) return Material.AIR;
        return y == GROUND_Y ? Material.GRASS_BLOCK : Material.STONE;
    }

    /** Moves and resizes the world border (a square {@code size} blocks wide). */
    public void setBorder(double centerX, double centerZ, double size) {
        border.centerX = centerX;
        border.centerZ = centerZ;
        border.size = size;
    }

    /** Where players join and respawn: 0 64 0, on top of the ground. */
    public Location spawn() {
        return new Location(this, 0, GROUND_Y + 1, 0);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream()
                .filter(p -> p.getWorld() == this)
                .map(p -> (Player) p)
                .toList();
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public WorldBorder getWorldBorder() {
        return border;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public int getMinHeight() {
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        return true;
    }

    @Override
    public String toString() {
        return name;
    }

    private final class Border implements WorldBorder {
        volatile double centerX;
        volatile double centerZ;
        volatile double size = 59_999_968;

        /** Inside when the block column lies within the square and the location is in this world. */
        @Override
        public boolean isInside(Location location) {
            if (location.getWorld() != StandInWorld.this) return false;
            double half = size / 2;
            int x = location.getBlockX(), z = location.getBlockZ();
            return x >= centerX - half && x + 1 <= centerX + half
                    && z >= centerZ - half && z + 1 <= centerZ + half;
        }
    }
}
