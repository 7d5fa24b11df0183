// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.configuration.file;

/** Options of a {@link YamlConfiguration}. */
public class YamlConfigurationOptions {

    private final YamlConfiguration config;
    /** Written as {@code # } lines at the top on save; {@code null} = none. */
    String header;

    YamlConfigurationOptions(YamlConfiguration config) {
        this.config = config;
    }

    /** Whether missing defaults count as set, are listed as keys and are saved. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        config.copyDefaults = value;
        return this;
    }

    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }
}
