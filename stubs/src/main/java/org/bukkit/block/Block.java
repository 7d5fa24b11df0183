// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.util.VoxelShape;

/** One block of a world. */
public interface Block {

    Material getType();

    boolean isLiquid();

    /** Whether a player can walk through this block. */
    boolean isPassable();

    /** The collision boxes, relative to the block's corner. */
    VoxelShape getCollisionShape();
}
