// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.destroystokyo.paper.profile.PlayerProfile;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * An online player. Test and console actions (command, chat, move, click, ...) fire the events the
 * real server would; everything the plugin sends the player is recorded as plain text (and printed
 * by the console).
 */
public final class StandInPlayer implements Player {

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final StandInDataContainer data;
    private final EntityScheduler scheduler;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private volatile Location location;
    private volatile boolean online = true;
    private volatile boolean dead;
    private volatile boolean op;
    private volatile StandInView view;

    // Output, guarded by this.
    private final List<Component> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private final Set<BossBar> bossBars = new LinkedHashSet<>();
    private final List<String> sounds = new ArrayList<>();
    private final Map<String, Integer> particles = new LinkedHashMap<>();
    private final List<Location> teleports = new ArrayList<>();
    /** For the console: particles of the current tick and the boss bar names last printed. */
    private final Map<String, Integer> tickParticles = new LinkedHashMap<>();
    private final Map<BossBar, String> printedBars = new HashMap<>();

    StandInPlayer(StandInServer server, String name, UUID uuid, Location location, StandInDataContainer data,
                  Ticker ticker) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = location.clone();
        this.data = data;
        this.scheduler = new StandInEntityScheduler(ticker, this);
    }

    // ----- actions -----

    /** Types a command line (leading "/" optional); false when the command is unknown. */
    public boolean command(String line) {
        return server.dispatch(this, line);
    }

    /** Tab completions for a partly typed command line. */
    public List<String> tab(String line) {
        return server.tab(this, line);
    }

    /** Sends a chat line (AsyncChatEvent); when not cancelled everyone sees "<name> text". */
    public boolean chat(String text) {
        AsyncChatEvent event = new AsyncChatEvent(this, Component.text(text));
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        server.broadcast(Component.text("<" + name + "> ").append(event.message()));
        return true;
    }

    /**
     * Clicks a raw slot of the open view (InventoryClickEvent). When not cancelled and the slot holds
     * an item in the top inventory, the item is picked up (removed from the slot).
     *
     * @return false when nothing is open or the click was cancelled
     */
    public boolean click(int slot, ClickType type) {
        StandInView open = view;
        if (open == null) return false;
        InventoryClickEvent event = new InventoryClickEvent(open, slot, type);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        Inventory top = open.getTopInventory();
        if (slot >= 0 && slot < top.getSize() && top.getItem(slot) != null) top.setItem(slot, null);
        return true;
    }

    /** Closes the open inventory. */
    public void close() {
        closeInventory();
    }

    /** Walks to a spot in the same world (PlayerMoveEvent); false when cancelled. */
    public boolean move(double x, double y, double z) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, new Location(location.getWorld(), x, y, z));
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        location = event.getTo().clone();
        return true;
    }

    /** Teleports as a /tp would (PlayerTeleportEvent, cause COMMAND); false when cancelled. */
    public boolean teleport(Location to) {
        if (!online || dead) return false;
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, to.clone());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        Location target = event.getTo().clone();
        location = target;
        synchronized (this) {
            teleports.add(target.clone());
        }
        server.print("[" + name + " teleported] " + target.getWorld().getName() + " "
                + target.getX() + " " + target.getY() + " " + target.getZ());
        return true;
    }

    /** Takes damage (EntityDamageEvent); false when cancelled. */
    public boolean damage() {
        EntityDamageEvent event = new EntityDamageEvent(this);
        server.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    /** Dies (PlayerDeathEvent); respawns at the world spawn on the next tick. */
    public void die() {
        if (dead) return;
        dead = true;
        server.getPluginManager().callEvent(new PlayerDeathEvent(this));
        server.nextTick(() -> {
            location = server.world("world").spawn();
            dead = false;
        });
    }

    /** Leaves: PlayerQuitEvent while still online, then the player is removed and their tasks retired. */
    public void quit() {
        server.quit(this);
    }

    /** Marks the player offline; entity tasks scheduled from now on are refused. */
    synchronized void goOffline() {
        online = false;
        view = null;
        bossBars.clear();
    }

    public void op(boolean op) {
        this.op = op;
    }

    /** Grants (true) or denies (false) a permission, overriding plugin.yml defaults. */
    public synchronized void perm(String permission, boolean value) {
        permissions.put(permission, value);
    }

    // ----- recorded output -----

    /** Chat messages received, as plain text. */
    public synchronized List<String> messages() {
        return messages.stream().map(PLAIN::serialize).toList();
    }

    public synchronized List<Component> messageComponents() {
        return List.copyOf(messages);
    }

    /** Action bar lines received, as plain text (an empty line clears the bar). */
    public synchronized List<String> actionBars() {
        return List.copyOf(actionBars);
    }

    /** Names of the boss bars currently shown, as plain text. */
    public synchronized List<String> bossBars() {
        return bossBars.stream().map(bar -> PLAIN.serialize(bar.name())).toList();
    }

    /** Keys of the sounds played, e.g. "minecraft:entity.enderman.teleport". */
    public synchronized List<String> sounds() {
        return List.copyOf(sounds);
    }

    /** Particle name to the summed count shown to this player. */
    public synchronized Map<String, Integer> particles() {
        return Map.copyOf(particles);
    }

    /** Where teleports took the player. */
    public synchronized List<Location> teleports() {
        return teleports.stream().map(Location::clone).toList();
    }

    /** Forgets the recorded output (boss bars stay shown). */
    public synchronized void clearOutput() {
        messages.clear();
        actionBars.clear();
        sounds.clear();
        particles.clear();
        teleports.clear();
    }

    /** End of a tick: prints the tick's particles and the boss bars that are new or renamed. */
    void flushTick() {
        List<String> lines = new ArrayList<>();
        synchronized (this) {
            tickParticles.forEach((particle, count) ->
                    lines.add("[" + name + " particles] " + particle + " x" + count));
            tickParticles.clear();
            printedBars.keySet().retainAll(bossBars);
            for (BossBar bar : bossBars) {
                String text = PLAIN.serialize(bar.name());
                if (!text.equals(printedBars.put(bar, text))) {
                    lines.add("[" + name + " bossbar] " + text + String.format(Locale.ROOT, " (%.2f)", bar.progress()));
                }
            }
        }
        lines.forEach(server::print);
    }

    @Override
    public void sendMessage(Component message) {
        synchronized (this) {
            messages.add(message);
        }
        server.print("[" + name + "] " + PLAIN.serialize(message));
    }

    @Override
    public void sendActionBar(Component message) {
        String text = PLAIN.serialize(message);
        synchronized (this) {
            actionBars.add(text);
        }
        server.print("[" + name + " actionbar] " + text);
    }

    @Override
    public synchronized void showBossBar(BossBar bar) {
        bossBars.add(bar);
    }

    @Override
    public synchronized void hideBossBar(BossBar bar) {
        bossBars.remove(bar);
    }

    @Override
    public void playSound(Sound sound) {
        String key = sound.name().asString();
        synchronized (this) {
            sounds.add(key);
        }
        server.print("[" + name + " sound] " + key);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX,
                                  double offsetY, double offsetZ, double extra, T data) {
        spawnParticle(particle, location.getX(), location.getY(), location.getZ(), count,
                offsetX, offsetY, offsetZ, extra, data);
    }

    /** Counts the particles; data must match the particle's data type, as on Paper. */
    @Override
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX,
                                  double offsetY, double offsetZ, double extra, T data) {
        Class<?> type = particle.getDataType();
        if (type != Void.class && !type.isInstance(data)) {
            throw new IllegalArgumentException("Particle " + particle + " needs data of " + type.getSimpleName());
        }
        if (type == Void.class && data != null) {
            throw new IllegalArgumentException("Particle " + particle + " takes no data");
        }
        synchronized (this) {
            particles.merge(particle.name(), count, Integer::sum);
            tickParticles.merge(particle.name(), count, Integer::sum);
        }
    }

    // ----- Player -----

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean granted;
        synchronized (this) {
            granted = permissions.get(permission);
        }
        return granted != null ? granted : server.permissionDefault(permission, op);
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public EntityScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isInsideVehicle() {
        return false;
    }

    @Override
    public boolean leaveVehicle() {
        return false;
    }

    /** Teleports on the main thread (right away when called there) and completes with the result. */
    @Override
    public CompletableFuture<Boolean> teleportAsync(Location to, PlayerTeleportEvent.TeleportCause cause) {
        Location target = to.clone();
        if (server.isOwnedByCurrentRegion(this)) {
            return CompletableFuture.completedFuture(teleport(target));
        }
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        server.nextTick(() -> result.complete(teleport(target)));
        return result;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        StandInView opened = new StandInView(this, inventory);
        view = opened;
        return opened;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public void closeInventory() {
        view = null;
    }

    @Override
    public boolean canSee(Player player) {
        return true;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return new StandInProfile(uuid, name);
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
