// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.persistence.PersistentDataContainer;

/** An online player. Chat, action bar, boss bars and sounds go through {@code Audience}. */
public interface Player extends HumanEntity, OfflinePlayer {

    /** Whether this player may see {@code player} (hidden players are treated as offline). */
    boolean canSee(Player player);

    boolean isOnline();

    /** Data kept for this player by plugins. */
    PersistentDataContainer getPersistentDataContainer();

    PlayerProfile getPlayerProfile();

    /** Shows particles to this player only. */
    <T> void spawnParticle(Particle particle, Location location, int count,
                           double offsetX, double offsetY, double offsetZ, double extra, T data);

    /** Shows particles to this player only. */
    <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
                           double offsetX, double offsetY, double offsetZ, double extra, T data);
}
