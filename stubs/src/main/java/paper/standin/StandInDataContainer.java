// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** A player's persistent data, kept per UUID by the server while it runs (so it survives a rejoin). */
final class StandInDataContainer implements PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new ConcurrentHashMap<>();

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (!type.getComplexType().isInstance(value)) return null;
        if (value instanceof List<?> list) value = new ArrayList<>(list); // callers get their own copy
        return type.getComplexType().cast(value);
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value instanceof List<?> list ? List.copyOf(list) : value);
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }
}
