package me.credible.simpletpa.manager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/** Persists per-player TPA flags via {@link PersistentDataContainer}. */
public final class PlayerDataManager {

    /** Maximum number of people someone can ignore. */
    public static final int MAX_IGNORED = 100;

    private final NamespacedKey requestsDisabledKey;
    private final NamespacedKey ignoredKey;
    private final NamespacedKey animationKey;
    private final NamespacedKey pendingBarOffKey;
    private final NamespacedKey cooldownBarOffKey;

    public PlayerDataManager(JavaPlugin plugin) {
        this.requestsDisabledKey = new NamespacedKey(plugin, "requests_disabled");
        this.ignoredKey = new NamespacedKey(plugin, "ignored");
        this.animationKey = new NamespacedKey(plugin, "animation");
        this.pendingBarOffKey = new NamespacedKey(plugin, "pending_bar_off");
        this.cooldownBarOffKey = new NamespacedKey(plugin, "cooldown_bar_off");
    }

    /** Whether the player has disabled incoming TPA requests. */
    public boolean requestsDisabled(Player player) {
        return flag(player, requestsDisabledKey);
    }

    /** Toggles the {@code requests_disabled} flag and returns the new state (true = requests enabled). */
    public boolean toggleRequests(Player player) {
        return !toggleFlag(player, requestsDisabledKey);
    }

    /** Whether {@code owner} has {@code target} on their ignore list. */
    public boolean isIgnored(Player owner, UUID target) {
        return ignoredIds(owner).contains(target);
    }

    /** The set of players that {@code owner} has on their ignore list. */
    public Set<UUID> ignoredIds(Player owner) {
        List<String> raw = owner.getPersistentDataContainer()
                .get(ignoredKey, PersistentDataType.LIST.strings());
        Set<UUID> result = new HashSet<>();
        if (raw == null) return result;
        for (String s : raw) {
            try {
                result.add(UUID.fromString(s));
            } catch (IllegalArgumentException ignored) {
                // skip malformed entries
            }
        }
        return result;
    }

    public enum IgnoreResult { ADDED, REMOVED, FULL }

    /**
     * Adds {@code target} to the ignore list when not yet present, removes it when
     * present. Returns {@link IgnoreResult#FULL} when adding is not possible because
     * the list holds {@link #MAX_IGNORED} people.
     */
    public IgnoreResult toggleIgnore(Player owner, UUID target) {
        Set<UUID> set = ignoredIds(owner);
        boolean nowIgnored = !set.remove(target);
        if (nowIgnored) {
            if (set.size() >= MAX_IGNORED) return IgnoreResult.FULL;
            set.add(target);
        }
        PersistentDataContainer pdc = owner.getPersistentDataContainer();
        if (set.isEmpty()) {
            pdc.remove(ignoredKey);
        } else {
            List<String> out = new ArrayList<>();
            for (UUID id : set) out.add(id.toString());
            pdc.set(ignoredKey, PersistentDataType.LIST.strings(), out);
        }
        return nowIgnored ? IgnoreResult.ADDED : IgnoreResult.REMOVED;
    }

    /** The player's chosen animation id, or {@code null} if none is set. */
    public String animation(Player player) {
        return player.getPersistentDataContainer().get(animationKey, PersistentDataType.STRING);
    }

    public void animation(Player player, String id) {
        player.getPersistentDataContainer().set(animationKey, PersistentDataType.STRING, id);
    }

    /** Whether the player has switched the request countdown actionbar off. */
    public boolean pendingBarDisabled(Player player) {
        return flag(player, pendingBarOffKey);
    }

    /** Toggles the request countdown actionbar; returns the new state (true = shown). */
    public boolean togglePendingBar(Player player) {
        return !toggleFlag(player, pendingBarOffKey);
    }

    /** Whether the player has switched the cooldown boss bar off. */
    public boolean cooldownBarDisabled(Player player) {
        return flag(player, cooldownBarOffKey);
    }

    /** Toggles the cooldown boss bar; returns the new state (true = shown). */
    public boolean toggleCooldownBar(Player player) {
        return !toggleFlag(player, cooldownBarOffKey);
    }

    private static boolean flag(Player player, NamespacedKey key) {
        return Boolean.TRUE.equals(player.getPersistentDataContainer()
                .get(key, PersistentDataType.BOOLEAN));
    }

    /** Inverts a "feature has been disabled" flag; returns the new state (true = disabled). */
    private static boolean toggleFlag(Player player, NamespacedKey key) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        if (flag(player, key)) {
            pdc.remove(key);
            return false;
        }
        pdc.set(key, PersistentDataType.BOOLEAN, true);
        return true;
    }
}
