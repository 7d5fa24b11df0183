// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;

/**
 * A configuration kept as nested maps (a section is a map). Values missing here come from the
 * defaults; while {@code copyDefaults} is on, missing defaults also count as set, show up in the
 * keys and are saved.
 */
public abstract class FileConfiguration implements Configuration {

    /** The stored values, in file order; a section is a nested map. */
    final Map<String, Object> data = new LinkedHashMap<>();
    /** Set through {@code options().copyDefaults(..)}. */
    boolean copyDefaults;
    private FileConfiguration defaults;

    /** Sets where missing values come from ({@code null} = nowhere). */
    public void setDefaults(Configuration defaults) {
        this.defaults = (FileConfiguration) defaults;
    }

    /** The defaults, or {@code null}. */
    public Configuration getDefaults() {
        return defaults;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return keys("", deep);
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return section(path) == null ? null : new Section(this, path);
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map || value instanceof Iterable ? def : value.toString();
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    /** Whether a value is stored at a path (defaults count only while they are copied). */
    public boolean isSet(String path) {
        return find(data, path) != null || (copyDefaults && defaults != null && defaults.get(path) != null);
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    /** Stores a value; {@code null} removes the key. */
    public void set(String path, Object value) {
        String[] parts = path.split("\\.", -1);
        Map<String, Object> map = data;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = map.get(parts[i]);
            if (!(next instanceof Map<?, ?>)) {
                if (value == null) return; // nothing to remove
                next = new LinkedHashMap<String, Object>();
                map.put(parts[i], next);
            }
            map = cast(next);
        }
        String last = parts[parts.length - 1];
        if (value == null) {
            map.remove(last);
        } else {
            map.put(last, normalize(value));
        }
    }

    /** Adds a value to the defaults. */
    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new YamlConfiguration();
        defaults.set(path, value);
    }

    /** The value at a path: the stored one, else the defaults' one, else {@code null}. */
    Object get(String path) {
        Object value = find(data, path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    /**
     * The map of the section at a path ("" = the root): the stored one (with the missing defaults
     * while they are copied), else the defaults' one; {@code null} when there is no section there.
     */
    Map<String, Object> section(String path) {
        Object own = path.isEmpty() ? data : find(data, path);
        Map<String, Object> def = defaults == null ? null : defaults.section(path);
        if (own instanceof Map<?, ?> map) {
            return copyDefaults && def != null ? merge(cast(map), def) : cast(map);
        }
        return own == null ? def : null;
    }

    /** The keys of the section at a path. */
    Set<String> keys(String path, boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        Map<String, Object> map = section(path);
        if (map != null) collect(map, "", deep, keys);
        return keys;
    }

    private static void collect(Map<String, Object> map, String prefix, boolean deep, Set<String> keys) {
        map.forEach((key, value) -> {
            keys.add(prefix + key);
            if (deep && value instanceof Map<?, ?> sub) collect(cast(sub), prefix + key + ".", true, keys);
        });
    }

    private static Object find(Map<String, Object> map, String path) {
        Object current = map;
        for (String part : path.split("\\.", -1)) {
            if (!(current instanceof Map<?, ?> m)) return null;
            current = m.get(part);
        }
        return current;
    }

    /** Own values first, in their order, then the missing defaults; sections merge the same way. */
    private static Map<String, Object> merge(Map<String, Object> own, Map<String, Object> def) {
        Map<String, Object> result = new LinkedHashMap<>(own);
        def.forEach((key, value) -> {
            Object mine = result.get(key);
            if (mine == null) {
                result.put(key, value);
            } else if (mine instanceof Map<?, ?> a && value instanceof Map<?, ?> b) {
                result.put(key, merge(cast(a), cast(b)));
            }
        });
        return result;
    }

    /** Maps become sections (string keys, in order); other values are kept as they are. */
    static Object normalize(Object value) {
        if (!(value instanceof Map<?, ?> map)) return value;
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, sub) -> result.put(String.valueOf(key), normalize(sub)));
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }
}
