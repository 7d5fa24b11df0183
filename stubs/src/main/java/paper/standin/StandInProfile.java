// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;

/** A player profile: id and name (either may be null, not both). */
public record StandInProfile(UUID id, String name) implements PlayerProfile {
}
