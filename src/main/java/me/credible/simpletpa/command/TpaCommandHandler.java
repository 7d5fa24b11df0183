/*
 * Routes the plugin's teleport-request commands. Reload works for any sender, every other command
 * needs a player, and each command name then dispatches to TpaManager or PlayerDataManager, with
 * replies sent as message keys through ConfigManager. Typed names resolve only to online players
 * by exact name, and a player the sender cannot see is reported as not found when requesting or
 * ignoring. Tab completion uses the same visibility rule: it offers visible online players for
 * request and ignore commands, and only the current pending senders for accept and deny.
 */
package me.credible.simpletpa.command;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.credible.simpletpa.SimpleTpaPlugin;
import me.credible.simpletpa.config.ConfigManager;
import me.credible.simpletpa.manager.PlayerDataManager;
import me.credible.simpletpa.manager.TpaManager;
import me.credible.simpletpa.model.RequestType;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/** TPA command handling and tab completion. */
public final class TpaCommandHandler implements TabExecutor {
    private final SimpleTpaPlugin plugin;
    private final ConfigManager config;
    private final TpaManager manager;
    private final PlayerDataManager playerData;

    public TpaCommandHandler(SimpleTpaPlugin plugin, ConfigManager config, TpaManager manager,
                             PlayerDataManager playerData) {
        this.plugin = plugin;
        this.config = config;
        this.manager = manager;
        this.playerData = playerData;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Dispatch uses the registered command name, not the alias in label, lower-cased with
        // Locale.ROOT so the server locale cannot change the match.
        String cmd = command.getName().toLowerCase(Locale.ROOT);
        // Reload is checked before the player test so the console can run it, and reloadAll's
        // result picks between the "reloaded" and "reload-failed" keys.
        if (cmd.equals("tpareload")) {
            config.send(sender, plugin.reloadAll() ? "reloaded" : "reload-failed");
            return true;
        }
        if (!(sender instanceof Player player)) {
            config.send(sender, "player-only");
            return true;
        }
        switch (cmd) {
            case "tpa" -> sendRequest(player, args, RequestType.TPA, "usage-tpa");
            case "tpahere" -> sendRequest(player, args, RequestType.TPAHERE, "usage-tpahere");
            case "tpaccept", "tpdeny" -> {
                // With no argument the filter stays null and accept or deny gets no sender. With a
                // name that matches no online player, no-pending-from is sent and neither is
                // called.
                UUID filter = null;
                if (args.length > 0) {
                    Player s = Bukkit.getPlayerExact(args[0]);
                    if (s == null) {
                        config.send(player, "no-pending-from", Placeholder.unparsed("player", args[0]));
                        return true;
                    }
                    filter = s.getUniqueId();
                }
                if (cmd.equals("tpaccept")) manager.accept(player, filter);
                else manager.deny(player, filter);
            }
            case "tpacancel" -> manager.cancelSent(player);
            case "tpatoggle" -> config.send(player, playerData.toggleRequests(player)
                    ? "toggle-on" : "toggle-off");
            case "tpaignore" -> ignore(player, args);
            // Returning false tells Bukkit the command was not handled, so it shows the command's
            // usage text.
            default -> {
                return false;
            }
        }
        return true;
    }

    private void sendRequest(Player player, String[] args, RequestType type, String usageKey) {
        if (args.length < 1) {
            config.send(player, usageKey);
            return;
        }
        // getPlayerExact needs the whole name, so a partial name such as "Ste" finds nobody and
        // gets player-not-found.
        Player target = Bukkit.getPlayerExact(args[0]);
        // A player you cannot see is treated like one who is offline.
        if (target == null || !player.canSee(target)) {
            config.send(player, "player-not-found", Placeholder.unparsed("player", args[0]));
            return;
        }
        manager.sendRequest(player, target, type);
    }

    private void ignore(Player player, String[] args) {
        if (args.length < 1) {
            config.send(player, "usage-tpaignore");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null || !player.canSee(target)) {
            config.send(player, "player-not-found", Placeholder.unparsed("player", args[0]));
            return;
        }
        // Ignoring yourself is rejected by comparing UUIDs, after the lookup and visibility check
        // have passed.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            config.send(player, "cannot-self");
            return;
        }
        // toggleIgnore adds or removes the target. FULL means the list already holds
        // PlayerDataManager.MAX_IGNORED entries, and that cap is shown in the message.
        switch (playerData.toggleIgnore(player, target.getUniqueId())) {
            case ADDED -> config.send(player, "ignore-added", ConfigManager.name("player", target));
            case REMOVED -> config.send(player, "ignore-removed", ConfigManager.name("player", target));
            case FULL -> config.send(player, "ignore-list-full",
                    Placeholder.unparsed("max", String.valueOf(PlayerDataManager.MAX_IGNORED)));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only the first argument is completed, and console senders get an empty list.
        if (!(sender instanceof Player player) || args.length != 1) return List.of();
        // Typing "St" gives prefix "st", which matches both "Steve" and "stone_99". Both are
        // returned in case-insensitive order.
        String prefix = args[0].toLowerCase(Locale.ROOT);
        return switch (command.getName().toLowerCase(Locale.ROOT)) {
            // The sender is left out of their own suggestions, and so is anyone they cannot see.
            case "tpa", "tpahere", "tpaignore" -> Bukkit.getOnlinePlayers().stream()
                    .filter(p -> !p.equals(player) && player.canSee(p))
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(prefix))
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
            // pendingSenders yields UUIDs, and Bukkit.getPlayer returns null for senders who have
            // gone offline. Those senders drop out along with hidden ones.
            case "tpaccept", "tpdeny" -> manager.pendingSenders(player.getUniqueId()).stream()
                    .map(Bukkit::getPlayer)
                    .filter(p -> p != null && player.canSee(p))
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(prefix))
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
            default -> List.of();
        };
    }
}
