// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/** Typed values kept under keys. */
public interface PersistentDataContainer {

    /** The value under the key, or {@code null} when absent (or of another type). */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    void remove(NamespacedKey key);
}
