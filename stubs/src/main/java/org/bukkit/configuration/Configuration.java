// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.configuration;

/** A whole configuration (the root section). */
public interface Configuration extends ConfigurationSection {
}
