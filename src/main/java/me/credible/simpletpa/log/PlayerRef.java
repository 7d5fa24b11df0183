package me.credible.simpletpa.log;

import java.util.UUID;

/** A player with a log: the latest name it holds and the time of their newest entry. */
public record PlayerRef(UUID uuid, String name, long lastMillis) {
}
