package me.credible.simpletpa;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import paper.standin.StandInPlayer;
import paper.standin.StandInServer;

/** Runs SimpleTpa in the stand-in server the way the server loads it: plugin.yml from the classpath. */
public abstract class PluginTest {

    @TempDir
    protected File dir;
    protected StandInServer server;
    protected SimpleTpaPlugin plugin;

    @BeforeEach
    void startServer() {
        server = StandInServer.start(dir);
        plugin = (SimpleTpaPlugin) server.loadPlugin(null);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Stops the server and starts it again on the same folder (start-up migrations run again). */
    protected void restart() {
        server.stop();
        startServer();
    }

    /** A file in the plugin's data folder. */
    protected File data(String path) {
        return new File(dir, "plugins/SimpleTpa/" + path);
    }

    /** Sets config.yml values on disk (path, value, path, value...) and runs /tpareload. */
    protected void configure(Object... pathsAndValues) throws IOException, InvalidConfigurationException {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.load(data("config.yml"));
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            yaml.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        yaml.save(data("config.yml"));
        server.dispatch(server.console(), "tpareload");
    }

    /** Whether the player got a chat line containing {@code text}. */
    protected static boolean got(StandInPlayer player, String text) {
        return player.messages().stream().anyMatch(m -> m.contains(text));
    }

    /** The player's last chat line ("" when none). */
    protected static String last(StandInPlayer player) {
        List<String> messages = player.messages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }
}
