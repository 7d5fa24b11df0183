// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.persistence;

import java.util.List;

/** A type holding a list of values. */
public interface ListPersistentDataType<P, C> extends PersistentDataType<List<P>, List<C>> {
}
