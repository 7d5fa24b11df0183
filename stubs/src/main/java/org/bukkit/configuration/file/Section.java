// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.configuration.file;

import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/** A subsection: a view of its configuration with paths relative to the section. */
final class Section implements ConfigurationSection {

    private final FileConfiguration root;
    private final String path;

    Section(FileConfiguration root, String path) {
        this.root = root;
        this.path = path;
    }

    private String at(String key) {
        // Always joins with '.'; Bukkit's sections use the root's configured path separator.
        return path + "." + key;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return root.keys(path, deep);
    }

    @Override
    public ConfigurationSection getConfigurationSection(String key) {
        return root.getConfigurationSection(at(key));
    }

    @Override
    public String getString(String key) {
        return root.getString(at(key));
    }

    @Override
    public String getString(String key, String def) {
        return root.getString(at(key), def);
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        return root.getBoolean(at(key), def);
    }

    @Override
    public int getInt(String key, int def) {
        return root.getInt(at(key), def);
    }

    @Override
    public double getDouble(String key, double def) {
        return root.getDouble(at(key), def);
    }

    @Override
    public boolean isString(String key) {
        return root.isString(at(key));
    }
}
