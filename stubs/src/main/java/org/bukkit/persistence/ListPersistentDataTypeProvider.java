// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.persistence;

import java.util.List;

/** The list types, reached through {@link PersistentDataType#LIST}. */
public final class ListPersistentDataTypeProvider {

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final Class<List<String>> LIST_CLASS = (Class) List.class;

    private static final ListPersistentDataType<String, String> STRINGS = new ListPersistentDataType<>() {
        @Override
        public Class<List<String>> getComplexType() {
            return LIST_CLASS;
        }
    };

    ListPersistentDataTypeProvider() {
    }

    /** A list of strings. */
    public ListPersistentDataType<String, String> strings() {
        return STRINGS;
    }
}
