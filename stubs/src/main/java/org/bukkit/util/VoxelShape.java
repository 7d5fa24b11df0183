// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.util;

import java.util.Collection;

/** A block's shape as boxes. */
public interface VoxelShape {

    Collection<BoundingBox> getBoundingBoxes();
}
