// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import java.util.Collection;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.VoxelShape;

/** A block position in a {@link StandInWorld}; reads the world's current type on each call. */
record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {

    @Override
    public Material getType() {
        return world.typeAt(x, y, z);
    }

    @Override
    public boolean isLiquid() {
        return getType().isLiquid();
    }

    @Override
    public boolean isPassable() {
        return getType().isPassable();
    }

    /** One box from the floor of the block up to the material's collision height, or none. */
    @Override
    public VoxelShape getCollisionShape() {
        double height = getType().collisionHeight();
        Collection<BoundingBox> boxes = height > 0 ? List.of(new BoundingBox(0, 0, 0, 1, height, 1)) : List.of();
        return () -> boxes;
    }
}
