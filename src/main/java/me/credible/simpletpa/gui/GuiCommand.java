/*
 * Handles /tpaconfig for players with simpletpa.gui. A non-player sender gets the player-only
 * message. A first argument of "cancel" ends the player's chat edit through ChatInputManager, and
 * anything else opens ConfigGui's main screen. Every branch returns true, so PluginCommand never
 * sends the usage text.
 */
package me.credible.simpletpa.gui;

import me.credible.simpletpa.config.ConfigManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /tpaconfig: opens the admin panel; {@code /tpaconfig cancel} ends the player's chat edit.
 */
public final class GuiCommand implements CommandExecutor {

    private final ConfigManager config;
    private final ConfigGui gui;
    private final ChatInputManager chatInput;

    public GuiCommand(ConfigManager config, ConfigGui gui, ChatInputManager chatInput) {
        this.config = config;
        this.gui = gui;
        this.chatInput = chatInput;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            config.send(sender, "player-only");
            return true;
        }
        if (!player.hasPermission("simpletpa.gui")) {
            config.send(player, "gui-no-permission");
            return true;
        }
        // Only the first argument is checked, case-insensitively. Any other argument, or extra
        // ones, still opens the panel.
        if (args.length > 0 && args[0].equalsIgnoreCase("cancel")) {
            chatInput.cancel(player.getUniqueId());
            return true;
        }
        gui.openMain(player);
        return true;
    }
}
