// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.plugin;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** The contents of a plugin.yml. */
public final class PluginDescriptionFile {

    private final Map<?, ?> yaml;

    /** Reads a plugin.yml. */
    public PluginDescriptionFile(Reader reader) {
        Object loaded = new Yaml().load(reader);
        this.yaml = loaded instanceof Map<?, ?> map ? map : Map.of();
    }

    public String getName() {
        return string(yaml.get("name"));
    }

    /** The plugin's main class name. */
    public String getMain() {
        return string(yaml.get("main"));
    }

    public String getVersion() {
        return string(yaml.get("version"));
    }

    /** Command name to its plugin.yml entries (permission, usage, ...), in file order. */
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        if (yaml.get("commands") instanceof Map<?, ?> commands) {
            commands.forEach((name, entries) -> {
                Map<String, Object> map = new LinkedHashMap<>();
                if (entries instanceof Map<?, ?> m) m.forEach((k, v) -> map.put(String.valueOf(k), v));
                result.put(String.valueOf(name), map);
            });
        }
        return result;
    }

    /**
     * The {@code default} of a declared permission as written ("true", "false", "op", "not op"),
     * or {@code null} when the permission or its default is not declared.
     */
    public String getPermissionDefault(String permission) {
        if (yaml.get("permissions") instanceof Map<?, ?> permissions
                && permissions.get(permission) instanceof Map<?, ?> entry) {
            return string(entry.get("default"));
        }
        return null;
    }

    private static String string(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
