package me.credible.simpletpa.log;

import java.util.UUID;

import me.credible.simpletpa.model.RequestType;

import org.bukkit.Location;

/**
 * Something to log, stamped with the time it was made. {@code requestType}, {@code detail}
 * and {@code world} may be null; the block coordinates only mean something with a world.
 */
public record LogEvent(long time, LogType type, UUID actor, String actorName, UUID other, String otherName,
                       RequestType requestType, String detail, String world, int x, int y, int z) {

    public static LogEvent of(LogType type, UUID actor, String actorName, UUID other, String otherName,
                              RequestType requestType) {
        return new LogEvent(System.currentTimeMillis(), type, actor, actorName, other, otherName,
                requestType, null, null, 0, 0, 0);
    }

    /** The same event with a detail (the message key of a cancelled warmup). */
    public LogEvent withDetail(String detail) {
        return new LogEvent(time, type, actor, actorName, other, otherName, requestType, detail, world, x, y, z);
    }

    /** The same event at {@code location}: its world name and block coordinates. */
    public LogEvent at(Location location) {
        String name = location.getWorld() == null ? null : location.getWorld().getName();
        return new LogEvent(time, type, actor, actorName, other, otherName, requestType, detail, name,
                location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
