package me.credible.simpletpa.log;

import java.util.UUID;

import me.credible.simpletpa.model.RequestType;

/**
 * One line of a player's log, seen from that player's side: {@code actor} tells whether they
 * were the actor of the event, {@code other} is the player on the other side.
 * {@code requestType}, {@code otherName}, {@code world} and {@code detail} may be null.
 */
public record LogEntry(long time, LogType type, boolean actor, RequestType requestType, UUID other,
                       String otherName, String world, int x, int y, int z, String detail) {
}
