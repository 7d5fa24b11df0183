// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit;

/** The border of a world. */
public interface WorldBorder {

    boolean isInside(Location location);
}
