// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/** A player teleports; cancelled, they stay where they were. */
public class PlayerTeleportEvent extends PlayerMoveEvent {

    /** Why a teleport happens. */
    public enum TeleportCause { COMMAND }

    public PlayerTeleportEvent(Player player, Location to) {
        super(player, to);
    }
}
