// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import net.kyori.adventure.key.Key;
import org.bukkit.plugin.Plugin;

/** A {@code namespace:value} key. */
public final class NamespacedKey implements Key {

    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern VALUE = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String value;

    private NamespacedKey(String namespace, String value) {
        if (!NAMESPACE.matcher(namespace).matches() || !VALUE.matcher(value).matches()) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + value);
        }
        this.namespace = namespace;
        this.value = value;
    }

    /** A key in the plugin's namespace (its name in lower case). */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    /** Parses {@code namespace:value} (no namespace = minecraft); {@code null} when invalid. */
    public static NamespacedKey fromString(String string) {
        int colon = string.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : string.substring(0, colon);
        try {
            return new NamespacedKey(namespace, string.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String namespace() {
        return namespace;
    }

    @Override
    public String value() {
        return value;
    }

    @Override
    public String asString() {
        return namespace + ":" + value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && namespace.equals(k.namespace) && value.equals(k.value);
    }

    @Override
    public int hashCode() {
        return asString().hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}
