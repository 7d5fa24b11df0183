// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package com.destroystokyo.paper.profile;

/** A player's game profile (shown on player heads). */
public interface PlayerProfile {
}
