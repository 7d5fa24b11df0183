// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit;

/** A sound type, as held by {@link Registry#SOUNDS} (playback goes through adventure's Sound). */
public final class Sound {

    /**
     * Bukkit's Sound exposes its key through getKey(); this stub has no getter.
     */
    private final NamespacedKey key;

    Sound(NamespacedKey key) {
        this.key = key;
    }
}
