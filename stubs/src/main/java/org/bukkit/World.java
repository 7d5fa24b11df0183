// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** A world of blocks. */
public interface World {

    /** The kind of world. */
    enum Environment { NORMAL, NETHER }

    String getName();

    List<Player> getPlayers();

    UUID getUID();

    WorldBorder getWorldBorder();

    Block getBlockAt(int x, int y, int z);

    int getMinHeight();

    /** One above the highest block y. */
    int getMaxHeight();

    Environment getEnvironment();

    boolean isChunkLoaded(int x, int z);
}
