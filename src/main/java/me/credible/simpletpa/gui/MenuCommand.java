/*
 * Handles the menu command. Non-players get the player-only message, and players without
 * PlayerGui.PERMISSION get gui-no-permission. Everyone else gets PlayerGui's main screen.
 */
package me.credible.simpletpa.gui;

import me.credible.simpletpa.config.ConfigManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the TPA menu for players.
 */
public final class MenuCommand implements CommandExecutor {

    private final ConfigManager config;
    private final PlayerGui gui;

    public MenuCommand(ConfigManager config, PlayerGui gui) {
        this.config = config;
        this.gui = gui;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            config.send(sender, "player-only");
            // Every branch returns true, so Bukkit never adds the command's usage text after these
            // messages.
            return true;
        }
        if (!player.hasPermission(PlayerGui.PERMISSION)) {
            config.send(player, "gui-no-permission");
            return true;
        }
        gui.openMain(player);
        return true;
    }
}
