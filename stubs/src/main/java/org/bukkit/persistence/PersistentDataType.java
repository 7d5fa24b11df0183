// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.persistence;

/** The type of a stored value: how it is kept (P) and what callers get back (C). */
public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = new BasicType<>(String.class, String.class);

    PersistentDataType<Byte, Boolean> BOOLEAN = new BasicType<>(Byte.class, Boolean.class);

    /** List types. */
    ListPersistentDataTypeProvider LIST = new ListPersistentDataTypeProvider();

    Class<C> getComplexType();
}
