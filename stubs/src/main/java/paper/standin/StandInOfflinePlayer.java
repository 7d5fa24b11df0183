// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

/** A player who is not online; the name is known when they joined since the server started. */
record StandInOfflinePlayer(UUID id, String name) implements OfflinePlayer {

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }
}
