// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.persistence;

/** A plain {@link PersistentDataType}. */
record BasicType<P, C>(Class<P> primitive, Class<C> complex) implements PersistentDataType<P, C> {

    @Override
    public Class<C> getComplexType() {
        return complex;
    }
}
