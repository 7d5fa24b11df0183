// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.configuration;

import java.util.Set;

/**
 * Values under keys; sections nest. Paths are dotted ({@code logs.enabled}). Getters fall back to
 * the configuration's defaults, then to the given default.
 */
public interface ConfigurationSection {

    /** Keys of this section in order; {@code deep} adds the keys inside subsections as paths. */
    Set<String> getKeys(boolean deep);

    /** The subsection at a path, or {@code null} when there is none. */
    ConfigurationSection getConfigurationSection(String path);

    /** The value as text (numbers and booleans too), or {@code null}. */
    String getString(String path);

    String getString(String path, String def);

    boolean getBoolean(String path, boolean def);

    int getInt(String path, int def);

    double getDouble(String path, double def);

    /** Whether the value at a path is a string. */
    boolean isString(String path);
}
