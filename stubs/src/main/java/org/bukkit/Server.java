// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The running server. */
public interface Server {

    PluginManager getPluginManager();

    GlobalRegionScheduler getGlobalRegionScheduler();

    AsyncScheduler getAsyncScheduler();

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    /** The online player with this id, or {@code null}. */
    Player getPlayer(UUID id);

    /** The online player with exactly this name (case-insensitive), or {@code null}. */
    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    /** A profile for a player; {@code name} may be {@code null}. */
    PlayerProfile createProfile(UUID uuid, String name);

    Inventory createInventory(InventoryHolder owner, int size, Component title);

    /** Whether the current thread may touch this entity. */
    boolean isOwnedByCurrentRegion(Entity entity);

    boolean getOnlineMode();

    String getVersion();

    String getName();
}
