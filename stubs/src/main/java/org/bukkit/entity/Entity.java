// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.entity;

import java.util.concurrent.CompletableFuture;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

/** Something that lives in a world. */
public interface Entity extends CommandSender {

    /** A copy of the current location. */
    Location getLocation();

    World getWorld();

    /** Runs tasks on the thread that owns this entity. */
    EntityScheduler getScheduler();

    boolean isDead();

    boolean isInsideVehicle();

    /** Gets off the vehicle; {@code false} when there was none. */
    boolean leaveVehicle();

    /** Teleports; completes with {@code false} when the teleport did not happen. */
    CompletableFuture<Boolean> teleportAsync(Location location, PlayerTeleportEvent.TeleportCause cause);
}
