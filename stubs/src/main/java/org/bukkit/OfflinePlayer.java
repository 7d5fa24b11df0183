// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit;

import java.util.UUID;

/** A player who may or may not be online. */
public interface OfflinePlayer {

    /** The last known name, or {@code null} when the server never saw this player. */
    String getName();

    UUID getUniqueId();
}
