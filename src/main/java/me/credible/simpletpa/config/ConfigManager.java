package me.credible.simpletpa.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads config.yml + languages/<code>.yaml (every language is a full file with
 * one key per message) and renders MiniMessage.
 *
 * All player-facing text lives in the messages section of the language file.
 * All number settings are bounded to ranges (warn + clamp), and bundled
 * language files are repaired when bundled keys are missing.
 */
public final class ConfigManager {

    /** How players see the warmup countdown. */
    public enum WarmupDisplay { ACTIONBAR, BOSSBAR }

    /** A sound to play: null key means disabled. */
    public record SoundSpec(Key key, float volume, float pitch) {
        public void play(Audience audience) {
            // Sounds are played in the PLAYER source category.
            if (key != null) audience.playSound(Sound.sound(key, Sound.Source.PLAYER, volume, pitch));
        }
    }

    /** Squared visibility range for particles. */
    private static final double PARTICLE_RANGE_SQUARED = 48 * 48;
    public static final int REQUEST_TIMEOUT_MIN = 1;
    public static final int REQUEST_TIMEOUT_MAX = 86400;
    public static final int COOLDOWN_MIN = 0;
    public static final int COOLDOWN_MAX = 86400;
    public static final int WARMUP_MIN = 0;
    public static final int WARMUP_MAX = 300;
    public static final int SAFE_RADIUS_MIN = 0;
    public static final int SAFE_RADIUS_MAX = 8;
    public static final int LOG_ENTRIES_MIN = 50;
    public static final int LOG_ENTRIES_MAX = 100000;
    public static final int LOG_RETENTION_MIN = 0;
    public static final int LOG_RETENTION_MAX = 3650;
    public static final int DENSITY_MIN = 1;
    public static final int PARTICLE_COUNT_MIN = 0;
    public static final int PARTICLE_COUNT_MAX = 100;

    /** A particle to spawn: null particle means disabled. */
    public record ParticleSpec(Particle particle, int count, double offset, Particle.DustOptions dust) {
        public void spawn(Location loc, Collection<? extends Player> viewers) {
            if (particle == null || loc.getWorld() == null) return;
            for (Player viewer : viewers) {
                // 0.02 is the extra (speed) value, and the offset applies to all three axes.
                viewer.spawnParticle(particle, loc, count, offset, offset, offset, 0.02, dust);
            }
        }

        /** Spawns one particle at an exact point (offsets disabled, nothing random). */
        public void spawnAt(Collection<? extends Player> viewers, double x, double y, double z) {
            // Unlike spawn(), this does not check the world; the viewers list decides who gets it.
            if (particle == null) return;
            for (Player viewer : viewers) {
                // One particle with zero offsets and zero extra lands exactly at the point.
                viewer.spawnParticle(particle, x, y, z, 1, 0, 0, 0, 0, dust);
            }
        }
    }

    /**
     * Who may see particles produced at {@code center} while {@code traveler}
     * moves: players in the same world within {@value #PARTICLE_RANGE_SQUARED}
     * blocks squared. The traveler is included when in that world; players who
     * cannot see the traveler never are.
     */
    public static List<Player> viewers(Location center, Player traveler) {
        // Without a world, nobody can see the effect.
        World world = center.getWorld();
        if (world == null) return List.of();
        List<Player> result = new ArrayList<>();
        // The traveler is added regardless of distance, but only in the same world.
        if (traveler.getWorld().equals(world)) {
            result.add(traveler);
        }
        for (Player p : world.getPlayers()) {
            // The traveler was already added, so it is skipped here to avoid a duplicate. Players
            // who cannot see the traveler get no particles.
            if (p.equals(traveler) || !p.canSee(traveler)) continue;
            if (p.getLocation().distanceSquared(center) <= PARTICLE_RANGE_SQUARED) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * A language found in languages/. {@code valid} is false when the file
     * exists but cannot be parsed as YAML; {@code missing} is the number of
     * English keys absent from the file (always 0 for invalid files).
     */
    public record LanguageInfo(String code, String fileName, String name, boolean valid,
                               boolean active, boolean bundled, int keys, int missing) {
    }

    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_.]{1,32}");
    /** Valid language codes (file names without extension). */
    private static final Pattern LANG_CODE = Pattern.compile("[a-z0-9_-]{1,16}");
    private static final String CONFIG_FILE = "config.yml";
    private static final String LANG_DIR = "languages";
    private static final int CONFIG_VERSION = 1;
    /** Version written into new/updated language files. */
    private static final int LANG_VERSION = 1;

    /** Languages shipped as resources; a missing one is extracted on load. */
    private static final List<String> BUNDLED_LANGUAGES = List.of("en", "it");
    private static final String DEFAULT_LANGUAGE = "en";

    private final JavaPlugin plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();
    /** All player-facing text; refilled on every language load. */
    private final Map<String, String> messages = new ConcurrentHashMap<>();
    /**
     * These maps are read without the lock by playSound, spawnParticles and the animation getters,
     * while applySettings refills them.
     */
    private final Map<String, SoundSpec> sounds = new ConcurrentHashMap<>();
    private final Map<String, ParticleSpec> particles = new ConcurrentHashMap<>();
    private final Map<String, AnimationSettings> animations = new ConcurrentHashMap<>();

    /** Active config (user file with the bundled defaults). */
    private YamlConfiguration cfg = new YamlConfiguration();
    private File configFile;
    /** Whether config.yml was ever loaded successfully. */
    private boolean configLoaded;
    /** false when config.yml exists but is unparseable: writes are disabled. */
    private boolean configWritable = true;
    /** Whether a language file was ever loaded successfully. */
    private boolean langLoaded;
    /** false when the language file is unparseable: writes are disabled. */
    private boolean langWritable = true;
    private String language = DEFAULT_LANGUAGE;
    private String languageName = DEFAULT_LANGUAGE;
    /** Language warnings already logged since the last load. */
    private final Set<String> loggedLangIssues = new HashSet<>();
    private File langFile;
    /** The language file as it is on disk (what the editor rewrites). */
    private YamlConfiguration langConfig = new YamlConfiguration();
    /** Bundled defaults for the active language (English fallback filling). */
    private YamlConfiguration langDefaults = new YamlConfiguration();
    /**
     * prefix and palette are volatile because render() reads them without the lock.
     */
    private volatile String prefix = "";
    /** <text>, <hl>, <accept>, <deny> (MiniMessage colors), resolvable in prefix + messages. */
    private volatile TagResolver palette = TagResolver.empty();

    // --------- general settings ---------
    private int requestTimeoutSeconds;
    private int cooldownSeconds;
    private int warmupSeconds;
    private WarmupDisplay warmupDisplay;
    private boolean cancelOnMove;
    private boolean cancelOnDamage;
    private boolean safeTeleportCheck;
    private int safeRadius;
    private boolean allowCrossWorld;
    private volatile boolean logsEnabled = true;
    private volatile int logsMaxEntries = 500;
    private volatile int logsRetentionDays = 30;
    private boolean cooldownBar;
    private BossBar.Color cooldownBarColor;
    private boolean pendingActionbar;
    /** Master switch for request animations. */
    private boolean animationsEnabled;
    /** Configured default animation id. */
    private String defaultAnimation;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads config.yml and the active language file. Broken YAML is never
     * rewritten: the last valid snapshot stays in memory and writes are
     * disabled until the file is fixed.
     *
     * @return {@code true} when both files loaded cleanly and are writable.
     */
    public synchronized boolean load() {
        // Clearing the logged issues lets every reload report language problems again.
        loggedLangIssues.clear();
        // Runs first so that the language lookups below already see the moved files.
        migrateLegacyLanguages();
        configFile = new File(plugin.getDataFolder(), CONFIG_FILE);
        if (!configFile.exists()) {
            plugin.saveDefaultConfig();
        } else {
            // Only an existing file can be in the old format. A freshly saved default never is.
            backupLegacyConfig(configFile);
        }
        YamlConfiguration loaded = readYaml(configFile);
        if (loaded != null) {
            YamlConfiguration defaults = bundledConfig();
            loaded.setDefaults(defaults);
            // This snapshot is taken before migration and before copyDefaults. The file is backed
            // up and rewritten only when one of them changed the text, for example by adding
            // bundled keys the user file lacks.
            String before = loaded.saveToString();
            migrateConfig(loaded);
            loaded.options().copyDefaults(true);
            // The order is backup first, then write. When the backup fails, nothing is saved and
            // the in-memory merge is still used.
            if (!loaded.saveToString().equals(before) && backup(configFile) && write(loaded, configFile)) {
                // Re-read the saved file so the in-memory config matches disk.
                YamlConfiguration again = readYaml(configFile);
                if (again != null) {
                    again.setDefaults(defaults);
                    loaded = again;
                }
            }
            cfg = loaded;
            configLoaded = true;
            configWritable = true;
        } else {
            configWritable = false;
            if (configLoaded) {
                plugin.getLogger().severe("Keeping the previously loaded settings.");
                return false;
            }
            // Startup with a broken config: fall back to the bundled defaults
            // IN MEMORY ONLY so the server can come up; /tpareload later, once
            // the file is fixed, applies whatever the player saved.
            YamlConfiguration defaults = bundledConfig();
            // The defaults are given their own copy of the bundled config as defaults, so
            // defaultValue() still answers while running on the in-memory fallback.
            defaults.setDefaults(bundledConfig());
            cfg = defaults;
            plugin.getLogger().severe("Running with the built-in default settings until config.yml is fixed"
                    + " (then use /tpareload).");
        }
        applySettings();
        boolean langOk = loadLanguage(cfg);
        // False when either file failed to parse, even if defaults are now in use.
        return loaded != null && langOk;
    }

    /** (Re)reads every tunable from {@code cfg} (caller holds the lock). */
    private void applySettings() {
        // --------- general settings (code-applied values are range-checked) ---------
        requestTimeoutSeconds = clamp(cfg, "request-timeout-seconds", 60, REQUEST_TIMEOUT_MIN, REQUEST_TIMEOUT_MAX);
        cooldownSeconds = clamp(cfg, "cooldown-seconds", 30, COOLDOWN_MIN, COOLDOWN_MAX);
        warmupSeconds = clamp(cfg, "warmup-seconds", 3, WARMUP_MIN, WARMUP_MAX);
        String display = cfg.getString("warmup-display", "ACTIONBAR");
        try {
            // Matching is case-insensitive, so "bossbar" selects BOSSBAR.
            warmupDisplay = WarmupDisplay.valueOf(display.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid warmup-display '" + display + "', using ACTIONBAR");
            warmupDisplay = WarmupDisplay.ACTIONBAR;
        }
        cancelOnMove = cfg.getBoolean("cancel-on-move", true);
        cancelOnDamage = cfg.getBoolean("cancel-on-damage", true);
        safeTeleportCheck = cfg.getBoolean("safe-teleport-check", true);
        safeRadius = clamp(cfg, "safe-teleport-radius", 3, SAFE_RADIUS_MIN, SAFE_RADIUS_MAX);
        allowCrossWorld = cfg.getBoolean("allow-cross-world", true);
        logsEnabled = cfg.getBoolean("logs.enabled", true);
        logsMaxEntries = clamp(cfg, "logs.max-entries-per-player", 500, LOG_ENTRIES_MIN, LOG_ENTRIES_MAX);
        logsRetentionDays = clamp(cfg, "logs.retention-days", 30, LOG_RETENTION_MIN, LOG_RETENTION_MAX);
        cooldownBar = cfg.getBoolean("cooldown-bar", false);
        String color = cfg.getString("cooldown-bar-color", "YELLOW");
        try {
            cooldownBarColor = BossBar.Color.valueOf(color.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid cooldown-bar-color '" + color + "', using YELLOW");
            cooldownBarColor = BossBar.Color.YELLOW;
        }
        pendingActionbar = cfg.getBoolean("pending-actionbar", true);
        animationsEnabled = cfg.getBoolean("animations-enabled", true);
        // The id is trimmed and lowercased before callers compare it with animation ids.
        defaultAnimation = cfg.getString("default-animation", "classic").trim().toLowerCase(Locale.ROOT);

        prefix = cfg.getString("prefix", "");
        palette = TagResolver.resolver(
                colorTag("text", NamedTextColor.GRAY),
                colorTag("hl", NamedTextColor.GOLD),
                colorTag("accept", NamedTextColor.GREEN),
                colorTag("deny", NamedTextColor.RED));

        sounds.clear();
        ConfigurationSection sec = cfg.getConfigurationSection("sounds");
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                // A scalar entry gives a null section, which is stored as a disabled sound.
                sounds.put(key, parseSound(key, sec.getConfigurationSection(key)));
            }
        }

        particles.clear();
        sec = cfg.getConfigurationSection("particles");
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                // Particles allow a count of 0.
                particles.put(key, parseParticle("particles." + key, sec.getConfigurationSection(key), "count", 0));
            }
        }

        animations.clear();
        sec = cfg.getConfigurationSection("animations");
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                ConfigurationSection a = sec.getConfigurationSection(key);
                // Unlike sounds and particles, a non-section animation entry is skipped entirely,
                // so animationSpec() returns null for it.
                if (a == null) continue;
                animations.put(key, new AnimationSettings(
                        a.getBoolean("enabled", true),
                        parseParticle("animations." + key, a, "density", 1)));
            }
        }
    }

    /** Clamps a config value into [min, max], warning when out of range. */
    private int clamp(FileConfiguration cfg, String path, int def, int min, int max) {
        return clampValue(path, cfg.getInt(path, def), min, max);
    }

    private int clampValue(String path, int value, int min, int max) {
        // For example, cooldown-seconds: -5 becomes 0 and 100000 becomes 86400, each with a
        // warning.
        int clamped = Math.max(min, Math.min(max, value));
        if (clamped != value) {
            plugin.getLogger().warning("Value " + value + " for '" + path + "' is out of range (" + min
                    + " to " + max + "), using " + clamped);
        }
        return clamped;
    }

    /** Strict YAML parse: {@code null} (plus an error log) when unparseable. */
    private YamlConfiguration readYaml(File file) {
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
            return yaml;
        } catch (IOException | InvalidConfigurationException e) {
            plugin.getLogger().severe("Could not load " + file.getName() + ": " + e.getMessage()
                    + " -- the file was NOT modified; fix it and run /tpareload.");
            return null;
        }
    }

    /** The bundled config.yml defaults, read from the jar. */
    private YamlConfiguration bundledConfig() {
        try (InputStream in = plugin.getResource(CONFIG_FILE)) {
            // Without a bundled resource, the defaults are empty and nothing is copied in.
            if (in == null) return new YamlConfiguration();
            return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    /** Copies {@code file} to {@code <file>.bak} before a rewrite. */
    private boolean backup(File file) {
        // When there is no file, there is nothing to lose, so the write may go ahead.
        if (!file.isFile()) return true; // nothing to rewrite
        File bak = new File(file.getParentFile(), file.getName() + ".bak");
        try {
            // Only the most recent backup is kept.
            Files.copy(file.toPath(), bak.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            plugin.getLogger().warning("Could not back up " + file.getName() + " (" + e.getMessage()
                    + "): not modifying it.");
            return false;
        }
    }

    /** Saves a rewritten file, logging failures; false leaves edits in memory only. */
    private boolean write(YamlConfiguration yaml, File file) {
        try {
            yaml.save(file);
            return true;
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save " + file.getName() + ": " + e.getMessage());
            return false;
        }
    }

    // Keys of the current format: an old config.yml holding NONE of them is the
    // incompatible 2.x format and is backed up, not merged.
    private static final List<String> V3_KEYS = List.of(
            "warmup-seconds", "warmup-display", "request-timeout-seconds",
            "safe-teleport-check", "cooldown-seconds", "sounds", "messages",
            "colors", "prefix");

    /**
     * Handles an INCOMPATIBLE 2.x config.yml before defaults are copied over it:
     * unversioned, has other keys, and contains none of the current keys. The
     * file is MOVED (not merged) to config-v2-backup.yml so a fresh default
     * config can be generated. Other config files are never touched here -
     * migrateConfig handles them.
     */
    private void backupLegacyConfig(File configFile) {
        // The quiet parse avoids a second error log; readYaml reports the problem right after
        // this.
        YamlConfiguration raw = parseQuiet(configFile);
        if (raw == null) return; // unparseable: readYaml reports it
        // A versioned or empty file is never treated as the old format.
        if (raw.isSet("config-version") || raw.getKeys(false).isEmpty()) return;
        for (String key : V3_KEYS) {
            // One current key is enough to keep the file and let migrateConfig upgrade it.
            if (raw.isSet(key)) return; // migrateConfig handles it
        }
        File backup = new File(plugin.getDataFolder(), "config-v2-backup.yml");
        // The first free name is used: config-v2-backup.yml, then config-v2-backup-2.yml, -3 and
        // so on. Earlier backups are never overwritten.
        for (int i = 2; backup.exists(); i++) {
            backup = new File(plugin.getDataFolder(), "config-v2-backup-" + i + ".yml");
        }
        try {
            // When the move fails, the file stays in place and load() continues to parse it as a
            // normal config.
            Files.move(configFile.toPath(), backup.toPath());
        } catch (IOException e) {
            plugin.getLogger().warning("Could not back up the old 2.x config.yml: " + e.getMessage());
            return;
        }
        // This only recreates config.yml because the move removed it.
        plugin.saveDefaultConfig();
        plugin.getLogger().warning("Old Simple-Tpa 2.x config.yml detected. It is not compatible with this"
                + " version and was saved as " + backup.getName() + "; a fresh default config.yml was"
                + " generated. Re-apply your settings manually if needed.");
    }

    /**
     * Upgrades config.yml version by version (v0 = unversioned). Backups are
     * written by the caller before any save; version 0 -> 1 additionally
     * imports the top-level messages into languages/it.yaml.
     */
    private void migrateConfig(YamlConfiguration cfg) {
        // An unset config-version counts as 0, the unversioned format.
        int version = cfg.isSet("config-version") ? cfg.getInt("config-version") : 0;
        // A newer version is left untouched, including its version number.
        if (version > CONFIG_VERSION) {
            plugin.getLogger().warning("config.yml has version " + version
                    + " but this plugin only knows version " + CONFIG_VERSION
                    + ". Was it created by a newer SimpleTpa?");
            return;
        }
        switch (version) {
            // Each case upgrades one step. Later steps belong after this one in version order.
            case 0 -> migrateDevMessages(cfg); // 0 -> 1: messages move to languages/it.yaml
            default -> {
            }
        }
        if (version < CONFIG_VERSION) {
            cfg.set("config-version", CONFIG_VERSION);
        }
    }

    /**
     * config.yml version 1 moved the player messages out of config.yml into
     * languages/it.yaml: old top-level messages replace the matching keys
     * there, are removed from config.yml, and the "it" language is activated.
     */
    private void migrateDevMessages(YamlConfiguration cfg) {
        ConfigurationSection old = cfg.getConfigurationSection("messages");
        if (old == null) return;
        // it.yaml must exist before it can be read and merged into.
        saveBundledLanguages();
        File itFile = new File(langDir(), "it.yaml");
        YamlConfiguration it = readYaml(itFile);
        // With it.yaml unreadable, the messages stay in config.yml and the version is still
        // raised.
        if (it == null) return; // keep the old messages where they still work
        int moved = 0;
        for (String key : old.getKeys(false)) {
            // Keys it.yaml does not already hold as strings are dropped, not added.
            if (!it.isString("messages." + key)) continue; // only keys the language knows
            it.set("messages." + key, old.getString(key));
            moved++;
        }
        if (backup(itFile) && write(it, itFile)) {
            // config.yml is only changed after it.yaml was written, so the messages always exist
            // in at least one file.
            cfg.set("messages", null);
            cfg.set("language", "it");
            plugin.getLogger().info("Migrated " + moved + " messages from config.yml to languages/it.yaml"
                    + " (language set to 'it').");
        } else {
            // Nothing was written: returning leaves BOTH old messages and the
            // language untouched.
            plugin.getLogger().severe("Could not write languages/it.yaml during migration");
        }
    }

    private File langDir() {
        return new File(plugin.getDataFolder(), LANG_DIR);
    }

    /** Extracts the bundled language files missing from languages/ (existing files are never touched). */
    private void saveBundledLanguages() {
        for (String code : BUNDLED_LANGUAGES) {
            if (findLanguageFile(code) == null) {
                plugin.saveResource(LANG_DIR + "/" + code + ".yaml", false);
            }
        }
    }

    /**
     * Moves language files from the old lang/ folder to languages/ and removes
     * lang/ when it ends up empty. A same-named file already in languages/ is
     * always kept (never overwritten); files whose name cannot be a valid
     * language code are left alone under lang/.
     */
    private void migrateLegacyLanguages() {
        File old = new File(plugin.getDataFolder(), "lang");
        if (!old.isDirectory()) return;
        File[] files = old.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        File dir = langDir();
        // The folder is only created when there is something to move.
        if (files != null && files.length > 0 && !dir.isDirectory() && !dir.mkdirs()) {
            plugin.getLogger().warning("Could not create the languages folder: lang/ was not migrated.");
            return;
        }
        int moved = 0;
        if (files != null) {
            for (File f : files) {
                // The filter guarantees a .yml ending of 4 characters. For example, "EN.yml" gives
                // code "en".
                String code = f.getName().substring(0, f.getName().length() - 4).toLowerCase(Locale.ROOT);
                if (!LANG_CODE.matcher(code).matches()) continue;
                // Checking both extensions first means an existing languages/ file is never
                // replaced. The move below would also fail on an existing target.
                if (findLanguageFile(code) != null) {
                    // Covers lang/<code>.yml next to languages/<code>.yaml too.
                    plugin.getLogger().info("languages/" + code + " already exists: lang/" + f.getName()
                            + " was left untouched.");
                    continue;
                }
                try {
                    Files.move(f.toPath(), new File(dir, code + ".yaml").toPath());
                    moved++;
                } catch (IOException e) {
                    plugin.getLogger().warning("Could not move lang/" + f.getName() + ": " + e.getMessage());
                }
            }
        }
        // File.delete() on a directory only succeeds when it is empty, so unmovable files keep
        // lang/ alive.
        if (old.delete()) { // only succeeds when the folder is empty
            plugin.getLogger().info("Migrated " + moved + " language file(s) from lang/ to languages/"
                    + " (the old folder was removed).");
        } else if (moved > 0) {
            plugin.getLogger().info("Migrated " + moved + " language file(s) from lang/ to languages/"
                    + " (the old folder still has other files, so it was kept).");
        }
    }

    /**
     * The languages/ file for a code, accepting both extensions. When both
     * <code>.yaml</code> and <code>.yml</code> exist, <code>.yaml</code> wins
     * (warned once per reload).
     */
    private File findLanguageFile(String code) {
        File yaml = new File(langDir(), code + ".yaml");
        File yml = new File(langDir(), code + ".yml");
        if (yaml.isFile()) {
            // Set.add is false when this pair was already warned about since the last load(), so
            // the warning appears once per reload.
            if (yml.isFile() && loggedLangIssues.add("dup:" + code)) {
                plugin.getLogger().warning("Both languages/" + code + ".yaml and " + code + ".yml exist:"
                        + " using the .yaml file.");
            }
            return yaml;
        }
        return yml.isFile() ? yml : null;
    }

    /** The bundled default languages/<code>.yaml, or {@code null} if not in the jar. */
    private YamlConfiguration bundled(String code) {
        try (InputStream in = plugin.getResource(LANG_DIR + "/" + code + ".yaml")) {
            if (in == null) return null;
            return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    /** Parses YAML quietly: {@code null} when the file is unparseable (no errors logged). */
    private static YamlConfiguration parseQuiet(File file) {
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
            return yaml;
        } catch (IOException | InvalidConfigurationException e) {
            return null;
        }
    }

    /** The message keys defined in a parsed language file. */
    private static Set<String> messageKeysOf(YamlConfiguration yaml) {
        Set<String> keys = new HashSet<>();
        ConfigurationSection sec = yaml.getConfigurationSection("messages");
        if (sec != null) {
            for (String k : sec.getKeys(false)) {
                if (sec.isString(k)) keys.add(k);
            }
        }
        return keys;
    }

    /**
     * Every language file in languages/, with its key count and what is
     * missing versus the bundled English. Files that are not valid YAML are
     * listed as invalid rather than disappearing silently. Never modifies any
     * file.
     */
    public synchronized List<LanguageInfo> availableLanguages() {
        File[] files = langDir().listFiles(File::isFile);
        TreeMap<String, File> byCode = new TreeMap<>();
        if (files != null) {
            for (File f : files) {
                String n = f.getName().toLowerCase(Locale.ROOT);
                String code;
                if (n.endsWith(".yaml")) code = n.substring(0, n.length() - 5);
                else if (n.endsWith(".yml")) code = n.substring(0, n.length() - 4);
                else continue;
                if (!LANG_CODE.matcher(code).matches()) continue;
                // The TreeMap keeps codes sorted and collapses code.yaml and code.yml into one
                // entry.
                byCode.put(code, null); // findLanguageFile makes the real pick
            }
        }
        YamlConfiguration en = bundled("en");
        // Without a bundled English file, the key set is empty and every language reports 0
        // missing.
        Set<String> enKeys = en == null ? Set.of() : messageKeysOf(en);
        List<LanguageInfo> result = new ArrayList<>();
        for (String code : byCode.keySet()) {
            File f = findLanguageFile(code);
            // This is null when the name on disk differs in case from the lowercased code, for
            // example EN.yaml. Such a file is skipped.
            if (f == null) continue;
            YamlConfiguration yaml = parseQuiet(f);
            boolean active = code.equals(language);
            boolean isBundled = BUNDLED_LANGUAGES.contains(code);
            if (yaml == null) {
                if (loggedLangIssues.add("invalid:" + f.getName())) {
                    plugin.getLogger().warning("Language file " + f.getName() + " is not valid YAML:"
                            + " it cannot be selected until fixed.");
                }
                // Invalid files are still listed, with the code as their name and 0 keys, so they
                // can be shown as broken.
                result.add(new LanguageInfo(code, f.getName(), code, false, active, isBundled, 0, 0));
                continue;
            }
            Set<String> keys = messageKeysOf(yaml);
            int missing = 0;
            for (String k : enKeys) {
                if (!keys.contains(k)) missing++;
            }
            String name = yaml.getString("language-name", "");
            // A bundled language whose file lacks language-name takes the name from the jar copy.
            if (name.isBlank() && isBundled) {
                YamlConfiguration def = bundled(code);
                if (def != null) name = def.getString("language-name", "");
            }
            result.add(new LanguageInfo(code, f.getName(), name.isBlank() ? code : name.trim(),
                    true, active, isBundled, keys.size(), missing));
        }
        return result;
    }

    /**
     * Persists {@code language: <code>} and loads that file; the setting is
     * rolled back when the switched file won't load. Only valid languages
     * (see {@link #availableLanguages()}) can be selected.
     */
    public synchronized boolean setLanguage(String code) {
        if (!LANG_CODE.matcher(code).matches()) return false;
        // availableLanguages() parses every file, so an invalid target is refused here before
        // config.yml is touched.
        boolean ok = availableLanguages().stream()
                .anyMatch(l -> l.code().equals(code) && l.valid());
        if (!ok) return false;
        // This is read before set() so the old value can be restored if loading fails.
        String previous = cfg.getString("language", DEFAULT_LANGUAGE);
        set("language", code); // saves config.yml and reapplies the settings
        // loadLanguage falls back to English when the file vanished since the check, so success
        // also requires that the requested code is the one now active.
        if (loadLanguage(cfg) && language.equals(code)) return true;
        set("language", previous);
        return false;
    }

    /** Loads the active language file, applying migrations and missing keys. */
    private boolean loadLanguage(FileConfiguration cfg) {
        saveBundledLanguages(); // restore missing bundled languages from the jar
        String code = cfg.getString("language", DEFAULT_LANGUAGE).trim().toLowerCase(Locale.ROOT);
        // Only codes matching LANG_CODE are turned into file names.
        File file = LANG_CODE.matcher(code).matches() ? findLanguageFile(code) : null;
        if (file == null) {
            plugin.getLogger().warning("Unknown language '" + code + "' (no languages/" + code
                    + ".yaml), using '" + DEFAULT_LANGUAGE + "'");
            code = DEFAULT_LANGUAGE;
            file = findLanguageFile(code);
            // When even the English file is missing, the path still points to en.yaml. readYaml
            // then fails and the bundled messages are used in memory.
            if (file == null) file = new File(langDir(), DEFAULT_LANGUAGE + ".yaml");
        }
        boolean isBundled = BUNDLED_LANGUAGES.contains(code);
        YamlConfiguration defaults = bundled(code);
        // Non-bundled languages have no jar file, so English supplies both the key list and the
        // fallback texts.
        if (defaults == null) defaults = bundled(DEFAULT_LANGUAGE);
        if (defaults == null) defaults = new YamlConfiguration();

        YamlConfiguration user = readYaml(file);
        Map<String, String> fallback = new HashMap<>();
        if (user == null) {
            // NEVER copy the jar over a file whose parse error might be one
            // mistake: messages come from memory (last good snapshot, else the
            // bundled language in memory) and writes are disabled until fixed.
            langWritable = false;
            // On a reload with a broken file, the language, file, snapshot and messages from the
            // last good load stay exactly as they were.
            if (langLoaded) {
                plugin.getLogger().severe("Keeping the previously loaded messages.");
                return false;
            }
            plugin.getLogger().severe("Using the built-in messages until "
                    + file.getName() + " is fixed.");
            // On the first load with a broken file, the bundled defaults act as the file.
            // langWritable stays false, so setMessage never writes them over the user's file.
            user = defaults;
        } else {
            boolean changed = false;
            int version = user.isSet("lang-version") ? user.getInt("lang-version") : 0;
            if (version > LANG_VERSION) {
                plugin.getLogger().warning(file.getName() + " has version " + version + " but this plugin only"
                        + " knows version " + LANG_VERSION);
            } else if (version < LANG_VERSION) {
                user.set("lang-version", LANG_VERSION);
                changed = true;
            }
            // language-name is only filled in for bundled languages, from the jar copy.
            if (isBundled && !user.isString("language-name") && defaults.isString("language-name")) {
                user.set("language-name", defaults.getString("language-name"));
                changed = true;
            }
            // Missing keys of bundled languages are copied from the jar.
            // Other languages NEVER have the file modified: missing keys fall
            // back to the English text in memory.
            ConfigurationSection defMsgs = defaults.getConfigurationSection("messages");
            if (defMsgs != null) {
                int missing = 0;
                for (String key : defMsgs.getKeys(false)) {
                    // isString treats a non-string value as missing. For a bundled language it is
                    // then overwritten with the jar text.
                    if (user.isString("messages." + key)) continue;
                    if (isBundled) {
                        user.set("messages." + key, defMsgs.getString(key, ""));
                        changed = true;
                        plugin.getLogger().info("Added missing message '" + key + "' to " + file.getName());
                    } else {
                        fallback.put(key, defMsgs.getString(key, ""));
                        missing++;
                    }
                }
                // The count is part of the log key, so a different number of missing messages is
                // logged again within the same load.
                if (missing > 0 && loggedLangIssues.add("missing:" + file.getName() + ":" + missing)) {
                    plugin.getLogger().info(file.getName() + " is missing " + missing + " message(s): using"
                            + " the English text for them (the file is not modified).");
                }
            }
            // Backup before write. The file is then re-read so that langConfig matches what is
            // actually on disk.
            if (changed && backup(file) && write(user, file)) {
                YamlConfiguration again = readYaml(file);
                if (again != null) user = again;
            }
            langWritable = true;
            langLoaded = true;
        }
        language = code;
        String name = user.getString("language-name", "");
        languageName = name.isBlank() ? code : name.trim();
        langFile = file;
        langConfig = user;
        langDefaults = defaults;
        messages.clear();
        // Fallback texts go in first so that any key the file defines overwrites them. A reload
        // clears everything, so removed keys disappear.
        messages.putAll(fallback); // fallback first: the file's own messages win
        ConfigurationSection msgs = user.getConfigurationSection("messages");
        if (msgs != null) {
            for (String key : msgs.getKeys(false)) {
                messages.put(key, msgs.getString(key, ""));
            }
        }
        // This is true on this path, since a parse failure returned earlier or set false.
        return langWritable;
    }

    private SoundSpec parseSound(String id, ConfigurationSection s) {
        if (s == null) return new SoundSpec(null, 1f, 1f);
        String name = s.getString("name", "");
        float volume = (float) s.getDouble("volume", 1.0);
        float pitch = (float) s.getDouble("pitch", 1.0);
        // Blank or "none" disables the sound silently. Volume and pitch are still kept.
        if (name.isBlank() || name.equalsIgnoreCase("none")) return new SoundSpec(null, volume, pitch);
        NamespacedKey key = toKey(name);
        // Unknown keys and keys not in the sound registry both disable the sound with a warning
        // instead of failing the load.
        if (key == null || Registry.SOUNDS.get(key) == null) {
            plugin.getLogger().warning("Invalid sound '" + name + "' for sounds." + id + " (sound disabled)");
            return new SoundSpec(null, volume, pitch);
        }
        return new SoundSpec(key, volume, pitch);
    }

    /** Parses a particle spec; {@code countKey} is count (particles) or density (animations). */
    private ParticleSpec parseParticle(String path, ConfigurationSection s, String countKey, int minCount) {
        if (s == null) return new ParticleSpec(null, 0, 0, null);
        // The particle key takes precedence over name.
        String name = s.getString("particle", s.getString("name", ""));
        // The count is clamped to [minCount, 100] with a warning and defaults to 10. Particles
        // allow 0; animation density needs at least 1. For example, count 250 becomes 100.
        int count = clampValue(path + "." + countKey, s.getInt(countKey, 10), minCount, PARTICLE_COUNT_MAX);
        double offset = s.getDouble("offset", 0.4);
        if (name.isBlank() || name.equalsIgnoreCase("none")) return new ParticleSpec(null, count, offset, null);
        NamespacedKey key = toKey(name);
        Particle particle = key == null ? null : Registry.PARTICLE_TYPE.get(key);
        Particle.DustOptions dust = null;
        boolean supported = particle != null;
        // Dust particles need DustOptions. The color comes from config and the size is fixed at
        // 1.0.
        if (supported && particle.getDataType() == Particle.DustOptions.class) {
            dust = new Particle.DustOptions(parseColor(path, s.getString("color", "#FFFFFF")), 1.0f);
        } else if (supported && particle.getDataType() != Void.class) {
            supported = false; // other data types cannot be built from plain config
        }
        if (!supported) {
            plugin.getLogger().warning("Invalid or unsupported particle '" + name + "' for " + path
                    + " (particle disabled)");
            return new ParticleSpec(null, count, offset, null);
        }
        return new ParticleSpec(particle, count, offset, dust);
    }

    private Color parseColor(String path, String raw) {
        // fromHexString only accepts the "#RRGGBB" form and returns null for anything else.
        TextColor color = TextColor.fromHexString(raw.trim());
        if (color == null) {
            plugin.getLogger().warning("Invalid color '" + raw + "' for " + path + " (using white)");
            return Color.WHITE;
        }
        return Color.fromRGB(color.red(), color.green(), color.blue());
    }

    /** A MiniMessage tag resolver from colors.* (named color or hex), with a default. */
    private TagResolver colorTag(String tag, NamedTextColor fallback) {
        String raw = cfg.getString("colors." + tag, fallback.toString()).trim();
        // A leading # means a hex color. Otherwise a named color is looked up in lower case.
        TextColor color = raw.startsWith("#") ? TextColor.fromHexString(raw)
                : NamedTextColor.NAMES.value(raw.toLowerCase(Locale.ROOT));
        if (color == null) {
            plugin.getLogger().warning("Invalid color colors." + tag + " '" + raw + "', using " + fallback);
            color = fallback;
        }
        return TagResolver.resolver(tag, Tag.styling(color));
    }

    /** Accepts "wind charge", "minecraft:wind_charge" or a plain name. */
    private static NamespacedKey toKey(String raw) {
        // For example, "Wind Charge" becomes "minecraft:wind_charge".
        String s = raw.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        if (!s.contains(":")) s = "minecraft:" + s;
        // This is null for a string that is not a valid key; both callers treat that as disabled.
        return NamespacedKey.fromString(s);
    }

    // --------- messages: MiniMessage ---------

    /** All player-facing text goes through here, with the prefix prepended. */
    public Component msg(String key, TagResolver... resolvers) {
        return render(key, true, resolvers);
    }

    /** Like {@link #msg} but WITHOUT the prefix (GUI labels and lore lines). */
    public Component raw(String key, TagResolver... resolvers) {
        return render(key, false, resolvers);
    }

    private Component render(String key, boolean withPrefix, TagResolver... resolvers) {
        // A missing key renders a visible red text instead of throwing.
        String body = messages.getOrDefault(key, "<red>Missing message: " + key + "</red>");
        // Prefix and body are parsed as one string, so the palette and resolvers apply to both.
        String full = withPrefix ? prefix + body : body;
        return mm.deserialize(full, palette, TagResolver.resolver(resolvers));
    }

    /** Sends a prefixed message, so all call sites share one code path. */
    public void send(Audience to, String key, TagResolver... resolvers) {
        to.sendMessage(msg(key, resolvers));
    }

    /**
     * Resolver for a player name. Plain names are inserted as parsed text;
     * other names are inserted with their tags escaped. Names with a single
     * quote or a line break fall back to unparsed text.
     */
    public static TagResolver name(String placeholder, String playerName) {
        // Letters, digits, underscore and dot (1 to 32 characters) contain no tag syntax and are
        // inserted as they are.
        if (SAFE_NAME.matcher(playerName).matches()) {
            return Placeholder.parsed(placeholder, playerName);
        }
        String escaped = MiniMessage.miniMessage().escapeTags(playerName);
        // Escaped names containing a quote or line break are inserted as plain unparsed text
        // instead.
        if (escaped.indexOf('\'') < 0 && escaped.indexOf('\n') < 0) {
            return Placeholder.parsed(placeholder, escaped);
        }
        return Placeholder.unparsed(placeholder, playerName);
    }

    public static TagResolver name(String placeholder, Player player) {
        return name(placeholder, player.getName());
    }

    /** Deserializes an arbitrary MiniMessage line (lore/editor copy) with the palette. */
    public Component fmt(String miniMessage) {
        return mm.deserialize(miniMessage, palette);
    }

    /** Renders a message body against fake data (editor previews), no prefix. */
    public Component preview(String body, String viewerName) {
        return mm.deserialize(body, palette,
                name("sender", viewerName), name("target", viewerName), name("player", viewerName),
                Placeholder.unparsed("seconds", "10"));
    }

    /** All player-facing message keys (read from the active language file). */
    public List<String> messageKeys() {
        // This is a sorted copy, including English fallback keys the file itself lacks.
        return messages.keySet().stream().sorted().toList();
    }

    public String rawMessage(String key) {
        return messages.getOrDefault(key, "");
    }

    /** The bundled default of a message key ({@code null} for unknown keys). */
    public synchronized String defaultMessage(String key) {
        // For non-bundled languages these are the English defaults.
        return langDefaults.getString("messages." + key);
    }

    /** Updates a message (kept verbatim), saved to the active language file. */
    public synchronized void setMessage(String key, String value) {
        // Memory is updated even when the file cannot be written, so the change holds until the
        // next reload.
        messages.put(key, value);
        if (!langWritable) {
            plugin.getLogger().warning(langFile.getName() + " is broken on disk: the change is NOT saved.");
            return;
        }
        langConfig.set("messages." + key, value);
        // A failed write is only logged; the message stays changed in memory.
        write(langConfig, langFile);
    }

    public String language() {
        return language;
    }

    /** The language's own name from its language-name key (falls back to the code). */
    public String languageName() {
        return languageName;
    }

    // --------- settings access for the config GUI ---------

    public synchronized boolean getBool(String path) {
        return cfg.getBoolean(path);
    }

    public synchronized int getInt(String path) {
        return cfg.getInt(path);
    }

    public synchronized String getString(String path) {
        return cfg.getString(path, "");
    }

    /** Saves a value and reapplies the settings, so the GUI takes effect immediately. */
    public synchronized void set(String path, Object value) {
        // When config.yml is not writable, the value lives in memory only until the next load.
        cfg.set(path, value);
        if (configWritable) {
            write(cfg, configFile);
        } else {
            plugin.getLogger().warning("config.yml is broken on disk: the change is NOT saved.");
        }
        // This rebuilds sounds, particles and animations from cfg, so every setting changes right
        // away.
        applySettings();
    }

    /** The bundled default of a config key ({@code null} for unknown keys). */
    public synchronized String defaultValue(String path) {
        // cfg always gets defaults in load(), but getDefaults() can be null before the first load.
        Configuration defaults = cfg.getDefaults();
        return defaults == null ? null : defaults.getString(path);
    }

    public void playSound(String id, Player player) {
        SoundSpec spec = sounds.get(id);
        if (spec != null) spec.play(player);
    }

    /**
     * Spawns a particle effect from config ({@code particles.<id>}) at
     * {@code loc}, visible to players up to 48 blocks from {@code loc}.
     */
    public void spawnParticles(String id, Location loc, Player traveler) {
        ParticleSpec spec = particles.get(id);
        if (spec != null && spec.particle() != null) {
            spec.spawn(loc, viewers(loc, traveler));
        }
    }

    // --------- animations ---------

    /** Master switch for request animations. */
    public boolean animationsEnabled() {
        return animationsEnabled;
    }

    /** Configured default animation id. */
    public String defaultAnimation() {
        return defaultAnimation;
    }

    /** Whether {@code animations.<id>.enabled} is on for a configured id. */
    public boolean animationEnabled(String id) {
        AnimationSettings a = animations.get(id);
        return a != null && a.enabled();
    }

    /**
     * The particle style of an animation; null when the id is unknown.
     */
    public ParticleSpec animationSpec(String id) {
        AnimationSettings a = animations.get(id);
        return a == null ? null : a.spec();
    }

    public boolean pendingActionbar() {
        return pendingActionbar;
    }

    public int requestTimeoutSeconds() {
        return requestTimeoutSeconds;
    }

    public int cooldownSeconds() {
        return cooldownSeconds;
    }

    public int warmupSeconds() {
        return warmupSeconds;
    }

    public WarmupDisplay warmupDisplay() {
        return warmupDisplay;
    }

    public boolean cancelOnMove() {
        return cancelOnMove;
    }

    public boolean cancelOnDamage() {
        return cancelOnDamage;
    }

    public boolean safeTeleportCheck() {
        return safeTeleportCheck;
    }

    public int safeRadius() {
        return safeRadius;
    }

    public boolean allowCrossWorld() {
        return allowCrossWorld;
    }

    public boolean logsEnabled() {
        return logsEnabled;
    }

    public int logsMaxEntries() {
        return logsMaxEntries;
    }

    public int logsRetentionDays() {
        return logsRetentionDays;
    }

    public boolean cooldownBar() {
        return cooldownBar;
    }

    public BossBar.Color cooldownBarColor() {
        return cooldownBarColor;
    }

    public record AnimationSettings(boolean enabled, ParticleSpec spec) {
    }
}
