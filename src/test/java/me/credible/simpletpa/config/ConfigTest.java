/*
 * Checks configuration handling across reloads and restarts: /tpareload from the console, the
 * start-up migration of older config and language files, and the clamping of out-of-range numbers
 * typed into the file or set through the admin panel. Results are read back from the plugin's
 * replies to players, the server log and the files in the data folder.
 */
package me.credible.simpletpa.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.credible.simpletpa.PluginTest;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import paper.standin.StandInPlayer;

class ConfigTest extends PluginTest {

    /** Runs /tpareload from the console and returns its answer. */
    private String reload() {
        // Clearing the console output first lets reload() return only this reload's answer, or ""
        // when it gave none.
        server.console().clearOutput();
        server.dispatch(server.console(), "tpareload");
        List<String> out = server.console().messages();
        return out.isEmpty() ? "" : out.get(out.size() - 1);
    }

    @Test
    void reloadKeepsLastSettingsOnBrokenFileAndAppliesFixedOne() throws Exception {
        StandInPlayer alice = server.join("alice");
        server.join("bob");
        alice.op(true); // no cooldown between the two requests
        configure("request-timeout-seconds", 45);
        Path file = data("config.yml").toPath();
        // The unclosed bracket makes the file unreadable, so the reload fails and the earlier 45 s
        // timeout stays in force though the file now says 90.
        Files.writeString(file, "request-timeout-seconds: 90\nprefix: [broken\n");
        assertEquals("[TPA] Reload failed: check the console for errors.", reload());
        alice.command("/tpa bob");
        assertTrue(last(alice).contains("expires in 45 seconds"), last(alice));

        // Once the file parses again the reload applies its value of 90.
        Files.writeString(file, "request-timeout-seconds: 90\n");
        assertEquals("[TPA] Configuration reloaded.", reload());
        alice.command("/tpa bob");
        assertTrue(last(alice).contains("expires in 90 seconds"), last(alice));
    }

    @Test
    void startUpMigratesOldFiles() throws Exception {
        // Start-up has already written a bStats config holding a server UUID.
        assertTrue(Files.readString(dir.toPath().resolve("plugins/bStats/config.yml")).contains("serverUuid"));
        // A 2.x config.yml, a lang/ folder and an en.yaml that lost a bundled key.
        Files.writeString(data("config.yml").toPath(), "tpa-delay: 5\nsettings:\n  sound: true\n");
        Files.createDirectories(data("lang").toPath());
        Files.writeString(data("lang/de.yml").toPath(), "messages:\n  reloaded: Neu geladen.\n");
        YamlConfiguration en = YamlConfiguration.loadConfiguration(data("languages/en.yaml"));
        en.set("messages.reloaded", null);
        en.save(data("languages/en.yaml"));
        restart();
        // The 2.x file is kept as config-v2-backup.yml and replaced by a fresh config holding
        // warmup-seconds: 3 and no tpa-delay key.
        assertTrue(Files.readString(data("config-v2-backup.yml").toPath()).contains("tpa-delay: 5"));
        String fresh = Files.readString(data("config.yml").toPath());
        assertTrue(fresh.contains("warmup-seconds: 3") && !fresh.contains("tpa-delay"), fresh);
        // lang/de.yml is moved to languages/de.yaml and the old lang folder is removed.
        assertTrue(data("languages/de.yaml").isFile());
        assertFalse(data("lang").exists());
        // The bundled key deleted from en.yaml is written back on restart.
        assertTrue(YamlConfiguration.loadConfiguration(data("languages/en.yaml")).isString("messages.reloaded"));

        // A v0 config.yml with its messages at the top level.
        Files.writeString(data("config.yml").toPath(),
                "warmup-seconds: 3\nmessages:\n  request-sent-tpa: \"Old text to <target>\"\n");
        restart();
        StandInPlayer alice = server.join("alice");
        server.join("bob");
        alice.command("/tpa bob");
        // The top-level message text from the v0 file is still the one used after the restart.
        assertEquals("[TPA] Old text to bob", last(alice));
        // Those messages leave config.yml and are written into languages/it.yaml.
        assertFalse(YamlConfiguration.loadConfiguration(data("config.yml")).isSet("messages"));
        assertTrue(Files.readString(data("languages/it.yaml").toPath()).contains("Old text to <target>"));
    }

    @Test
    void outOfRangeNumbersAreClamped() throws Exception {
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = server.join("bob");
        StandInPlayer admin = server.join("admin");
        admin.op(true);
        configure("warmup-seconds", 999);
        // 999 is out of range, so a warning names the value and the key, and the warmup line shows
        // the upper bound of 300 seconds in use.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("WARNING Value 999 for 'warmup-seconds'")),
                server.log().toString());
        alice.command("/tpa bob");
        bob.command("/tpaccept");
        server.tick(2);
        assertTrue(got(alice, "Teleporting in 300 seconds"), alice.messages().toString());

        // Admin panel: settings, then one big step past each bound.
        admin.command("/tpaconfig");
        // The settings page opens from slot 9; each shift-click below moves a value by one big
        // step.
        admin.click(9, ClickType.LEFT);
        // Adding 10 to a warmup already at 300 stays at 300, and taking 60 from a 30 s cooldown
        // stops at 0 instead of -30.
        admin.click(21, ClickType.SHIFT_LEFT); // warmup-seconds +10
        admin.click(20, ClickType.SHIFT_RIGHT); // cooldown-seconds -60 from 30
        // The values are read back from config.yml, so the panel saved the clamped numbers to
        // disk.
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(data("config.yml"));
        assertEquals(300, saved.getInt("warmup-seconds"));
        assertEquals(0, saved.getInt("cooldown-seconds"));
    }
}
