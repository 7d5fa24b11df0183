// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** A configuration read from and written to YAML (parsing and writing by SnakeYAML). */
public class YamlConfiguration extends FileConfiguration {

    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);

    public YamlConfiguration() {
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    /** Reads a configuration; an empty one when the text cannot be read. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            StringWriter text = new StringWriter();
            reader.transferTo(text);
            config.loadFromString(text.toString());
            return config;
        } catch (IOException | InvalidConfigurationException e) {
            return new YamlConfiguration();
        }
    }

    /** Reads a configuration; an empty one when the file is missing or cannot be read. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
            return config;
        } catch (IOException | InvalidConfigurationException e) {
            return new YamlConfiguration();
        }
    }

    /**
     * Replaces the values with the file's.
     *
     * @throws InvalidConfigurationException when the file is not YAML or its top level is not a map
     */
    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    private void loadFromString(String text) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = new Yaml().load(text);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (loaded != null && !(loaded instanceof Map<?, ?>)) {
            throw new InvalidConfigurationException("The top level is not a map of keys");
        }
        data.clear();
        if (loaded != null) ((Map<?, ?>) loaded).forEach((key, value) -> data.put(String.valueOf(key), normalize(value)));
    }

    /** Writes {@link #saveToString()} to the file, creating its folder. */
    public void save(File file) throws IOException {
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** The header as {@code # } lines, then the values (with missing defaults while copied) as YAML. */
    public String saveToString() {
        StringBuilder out = new StringBuilder();
        if (options.header != null && !options.header.isEmpty()) {
            for (String line : options.header.split("\n")) {
                out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            }
            out.append('\n');
        }
        Map<String, Object> values = section("");
        if (!values.isEmpty()) {
            DumperOptions dump = new DumperOptions();
            dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            dump.setSplitLines(false);
            out.append(new Yaml(dump).dump(values));
        }
        return out.toString();
    }
}
