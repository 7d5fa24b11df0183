// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import com.destroystokyo.paper.profile.PlayerProfile;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The running stand-in server. The thread that calls {@link #start} is the main thread; nothing
 * ticks until {@link #tick()} (tests) or the console's clock calls it. Worlds {@code world} and
 * {@code world_nether}; players join with {@link #join}; one or more plugins with {@link #loadPlugin}.
 */
public final class StandInServer implements Server {

    private record Registered(JavaPlugin plugin, PluginCommand command) {}

    private final File serverDir;
    private final Thread mainThread = Thread.currentThread();
    private final Ticker ticker = new Ticker();
    private final Queue<Runnable> nextTick = new ConcurrentLinkedQueue<>();
    private final StandInGlobalScheduler globalScheduler = new StandInGlobalScheduler(ticker);
    private final StandInAsyncScheduler asyncScheduler = new StandInAsyncScheduler();
    private final StandInBukkitScheduler bukkitScheduler = new StandInBukkitScheduler(ticker);
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInConsole console = new StandInConsole(this);
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final Map<UUID, StandInDataContainer> playerData = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<JavaPlugin, Handler> logHandlers = new ConcurrentHashMap<>();
    private final Map<String, Registered> commands = new ConcurrentHashMap<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private volatile Consumer<String> out;

    private StandInServer(File serverDir) {
        this.serverDir = serverDir;
        worlds.put("world", new StandInWorld(this, "world", World.Environment.NORMAL));
        worlds.put("world_nether", new StandInWorld(this, "world_nether", World.Environment.NETHER));
    }

    /**
     * Starts a server in {@code serverDir} on the calling thread (which becomes the main thread) and
     * installs it in {@link Bukkit}. bStats gets a config with {@code enabled: false}.
     */
    public static StandInServer start(File serverDir) {
        StandInServer server = new StandInServer(serverDir);
        File bstats = new File(serverDir, "plugins/bStats/config.yml");
        try {
            if (!bstats.exists()) {
                Files.createDirectories(bstats.toPath().getParent());
                Files.writeString(bstats.toPath(), "enabled: false\n");
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + bstats, e);
        }
        Bukkit.setServer(server);
        return server;
    }

    /**
     * Loads and enables a plugin: plugin.yml from the jar, or from the classpath when {@code jar} is
     * null. Its data folder is {@code <serverDir>/plugins/<name>/}.
     */
    public JavaPlugin loadPlugin(File jar) {
        try {
            ClassLoader loader;
            URL yml;
            if (jar != null) {
                URLClassLoader jarLoader = new URLClassLoader(new URL[]{jar.toURI().toURL()},
                        StandInServer.class.getClassLoader());
                loader = jarLoader;
                yml = jarLoader.findResource("plugin.yml");
            } else {
                loader = StandInServer.class.getClassLoader();
                yml = loader.getResource("plugin.yml");
            }
            if (yml == null) throw new IllegalArgumentException("No plugin.yml in " + (jar != null ? jar : "the classpath"));
            PluginDescriptionFile description;
            try (Reader reader = new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8)) {
                description = new PluginDescriptionFile(reader);
            }
            File dataFolder = new File(serverDir, "plugins/" + description.getName());
            Files.createDirectories(dataFolder.toPath());
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                    .getDeclaredConstructor().newInstance();
            plugin.init(this, description, dataFolder);
            captureLog(plugin);
            // Only the command names are registered, not their aliases or the plugin-name-prefixed
            // labels, which Bukkit's command map also accepts. So typing an alias from plugin.yml
            // reports "Unknown command" here.
            description.getCommands().keySet().forEach(name ->
                    commands.put(name.toLowerCase(Locale.ROOT), new Registered(plugin, plugin.getCommand(name))));
            plugins.add(plugin);
            plugin.setEnabled(true);
            try {
                plugin.onEnable();
            } catch (Throwable t) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
                disable(plugin);
            }
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load plugin " + (jar != null ? jar : "from the classpath"), e);
        }
    }

    /** Records the plugin's log lines as "LEVEL message" (and prints them in the console). */
    private void captureLog(JavaPlugin plugin) {
        Logger logger = plugin.getLogger();
        String prefix = "[" + plugin.getName() + "] ";
        SimpleFormatter formatter = new SimpleFormatter();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = record.getLevel().getName() + " " + formatter.formatMessage(record);
                if (record.getThrown() != null) {
                    line += ": " + record.getThrown();
                    record.getThrown().printStackTrace();
                }
                log.add(line);
                print(prefix + line);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.setUseParentHandlers(false);
        logger.addHandler(handler);
        logHandlers.put(plugin, handler);
    }

    /** Disables every plugin (onDisable), stops the async pool and uninstalls the server. */
    public void stop() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        reversed.forEach(this::disable);
        asyncScheduler.shutdown();
        logHandlers.forEach((plugin, handler) -> plugin.getLogger().removeHandler(handler));
        logHandlers.clear();
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    private void disable(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.setEnabled(false);
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        ticker.cancelAll(plugin);
        pluginManager.unregisterAll(plugin);
    }

    // ----- players -----

    /** A player joins at the spawn of {@code world} (0 64 0). */
    public StandInPlayer join(String name) {
        return join(name, world("world"), 0, 64, 0);
    }

    /** A player joins at the given spot. The UUID is the offline-mode UUID of the name. */
    public StandInPlayer join(String name, World world, double x, double y, double z) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (getPlayer(id) != null) throw new IllegalStateException(name + " is already online");
        StandInPlayer player = new StandInPlayer(this, name, id, new Location(world, x, y, z),
                playerData.computeIfAbsent(id, k -> new StandInDataContainer()), ticker);
        knownNames.put(id, name);
        players.add(player);
        return player;
    }

    /** PlayerQuitEvent while online, then the player is removed and their entity tasks retired. */
    void quit(StandInPlayer player) {
        if (!player.isOnline()) return;
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.goOffline();
        players.remove(player);
        ticker.retire(player);
    }

    /** Sends a line to every online player. */
    void broadcast(Component message) {
        players.forEach(p -> p.sendMessage(message));
    }

    /** Per-player grant > plugin.yml default (true/false/op/not op) > op only. */
    boolean permissionDefault(String permission, boolean op) {
        for (JavaPlugin plugin : plugins) {
            String def = plugin.getDescription().getPermissionDefault(permission);
            if (def == null) continue;
            // Only the exact spellings "true", "false" and "not op" are told apart,
            // case-insensitively. Bukkit also reads spellings such as "!op" or "notop" as not-op,
            // but here they fall to the op branch.
            return switch (def.toLowerCase(Locale.ROOT)) {
                case "true" -> true;
                case "false" -> false;
                case "not op" -> !op;
                default -> op;
            };
        }
        return op;
    }

    // ----- commands -----

    /** Runs a command line (leading "/" optional) as {@code sender}; false when the command is unknown. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        Registered registered = parts.length == 0 ? null : commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (registered == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        String label = parts[0].toLowerCase(Locale.ROOT);
        try {
            registered.command().execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            registered.plugin().getLogger().log(Level.SEVERE,
                    "Unhandled exception executing command '" + line + "' in plugin " + registered.plugin().getName(), t);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command",
                    NamedTextColor.RED));
        }
        return true;
    }

    /** Tab completions of a command's arguments, as the client would ask for them. */
    public List<String> tab(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        int space = line.indexOf(' ');
        // A line without a space gives no completions here. The server's command map would offer
        // the matching command names instead.
        if (space < 0) return List.of();
        String label = line.substring(0, space).toLowerCase(Locale.ROOT);
        Registered registered = commands.get(label);
        if (registered == null || !permitted(sender, registered.command())) return List.of();
        try {
            return registered.command().tabComplete(sender, label, line.substring(space + 1).split(" ", -1));
        } catch (Throwable t) {
            registered.plugin().getLogger().log(Level.SEVERE,
                    "Unhandled exception tab-completing '" + line + "' in plugin " + registered.plugin().getName(), t);
            return List.of();
        }
    }

    private static boolean permitted(CommandSender sender, PluginCommand command) {
        return command.getPermission() == null || sender.hasPermission(command.getPermission());
    }

    // ----- ticking -----

    /** Runs one tick on the main thread: queued server work, then the due tasks. */
    public void tick() {
        if (Thread.currentThread() != mainThread) {
            throw new IllegalStateException("tick() must be called on the main thread");
        }
        for (int i = nextTick.size(); i > 0; i--) {
            Runnable work = nextTick.poll();
            if (work != null) work.run();
        }
        ticker.runTick();
        players.forEach(StandInPlayer::flushTick);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /**
     * Ticks until {@code done} holds, sleeping a little between ticks so async tasks can run.
     *
     * @return false when {@code timeoutMillis} passed first
     */
    public boolean tickUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.nanoTime() + timeoutMillis * 1_000_000;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            tick();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Runs server work (respawns, off-thread teleports) at the start of the next tick. */
    void nextTick(Runnable work) {
        nextTick.add(work);
    }

    // ----- test access -----

    public StandInWorld world(String name) {
        return worlds.get(name);
    }

    /** The plugins' log lines, "LEVEL message". */
    public List<String> log() {
        return List.copyOf(log);
    }

    public StandInConsole console() {
        return console;
    }

    /** Where printed lines go (the console's standard output); null prints nothing. */
    void output(Consumer<String> out) {
        this.out = out;
    }

    void print(String line) {
        Consumer<String> sink = out;
        if (sink != null) sink.accept(line);
    }

    // ----- Server -----

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return globalScheduler;
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        return asyncScheduler;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return bukkitScheduler;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    @Override
    public StandInPlayer getPlayer(UUID id) {
        for (StandInPlayer p : players) {
            if (p.getUniqueId().equals(id)) return p;
        }
        return null;
    }

    @Override
    public StandInPlayer getPlayerExact(String name) {
        for (StandInPlayer p : players) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new StandInOfflinePlayer(id, knownNames.get(id));
    }

    @Override
    public PlayerProfile createProfile(UUID uuid, String name) {
        if (uuid == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Name and ID cannot both be blank");
        }
        if (name != null && name.length() > 16) throw new IllegalArgumentException("Name is too long: " + name);
        return new StandInProfile(uuid, name);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new StandInInventory(owner, size, title);
    }

    @Override
    public boolean isOwnedByCurrentRegion(Entity entity) {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public boolean getOnlineMode() {
        // Always false here, whereas Paper takes the value from the online-mode setting in
        // server.properties.
        return false;
    }

    @Override
    public String getVersion() {
        // A fixed string, not built from any running server build as Paper's is.
        return "stand-in 1.0 (MC: 1.21.8)";
    }

    @Override
    public String getName() {
        return "Paper stand-in";
    }
}
