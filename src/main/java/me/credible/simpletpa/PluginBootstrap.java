/*
 * Builds the plugin's components in dependency order on enable, attaches them to commands and
 * event listeners, and shuts the long-lived ones down on disable. Configuration is loaded before
 * anything else is built, so every later component starts from loaded settings. A single
 * player-data store is shared by the animation, request, command and player-menu components, and a
 * single logger is shared by the request manager and config GUI. Fields keep only what disable and
 * reload need.
 */
package me.credible.simpletpa;

import java.util.List;

import me.credible.simpletpa.animation.AnimationManager;
import me.credible.simpletpa.command.TpaCommandHandler;
import me.credible.simpletpa.config.ConfigManager;
import me.credible.simpletpa.gui.ChatInputManager;
import me.credible.simpletpa.gui.ConfigGui;
import me.credible.simpletpa.gui.GuiCommand;
import me.credible.simpletpa.gui.GuiListener;
import me.credible.simpletpa.gui.MenuCommand;
import me.credible.simpletpa.gui.PlayerGui;
import me.credible.simpletpa.listener.PlayerListener;
import me.credible.simpletpa.log.TpaLogger;
import me.credible.simpletpa.manager.PlayerDataManager;
import me.credible.simpletpa.manager.SafetyManager;
import me.credible.simpletpa.manager.TpaManager;

import org.bstats.bukkit.Metrics;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;

/**
 * Wires up the plugin's components. Created on enable and torn down on disable; owns the components
 * that need an explicit shutdown.
 */
final class PluginBootstrap {

    /** bStats plugin id. */
    private static final int BSTATS_PLUGIN_ID = 34812;

    private final SimpleTpaPlugin plugin;

    /**
     * Assigned only in enable(); disable() null-checks the four it shuts down, so it still works
     * after an enable that failed partway.
     */
    private ConfigManager configManager;
    private TpaManager tpaManager;
    private AnimationManager animationManager;
    private ChatInputManager chatInput;
    private TpaLogger tpaLogger;

    PluginBootstrap(SimpleTpaPlugin plugin) {
        this.plugin = plugin;
    }

    void enable() {
        configManager = new ConfigManager(plugin);
        configManager.load();

        PlayerDataManager playerData = new PlayerDataManager(plugin);
        this.animationManager = new AnimationManager(plugin, configManager, playerData);
        this.tpaLogger = new TpaLogger(plugin, configManager);
        // Started before being handed to TpaManager and ConfigGui, so both receive a running
        // logger.
        tpaLogger.start();
        this.tpaManager = new TpaManager(plugin, configManager, new SafetyManager(configManager),
                playerData, animationManager, tpaLogger);
        // One handler is both executor and tab completer for all eight commands below, so it
        // receives every one of them.
        TpaCommandHandler handler =
                new TpaCommandHandler(plugin, configManager, tpaManager, playerData);
        for (String name : List.of("tpa", "tpahere", "tpaccept", "tpdeny", "tpacancel", "tpatoggle",
                "tpaignore", "tpareload")) {
            PluginCommand cmd = plugin.getCommand(name);
            if (cmd == null) {
                // Only reachable if a command is missing from plugin.yml; keep enabling the rest.
                plugin.getLogger().severe("Command missing from plugin.yml: " + name);
                continue;
            }
            cmd.setExecutor(handler);
            cmd.setTabCompleter(handler);
        }

        // The same instance feeds ConfigGui and GuiCommand and is also registered as a listener
        // below.
        this.chatInput = new ChatInputManager(plugin, configManager);
        ConfigGui gui = new ConfigGui(plugin, configManager, chatInput, animationManager, tpaLogger);
        PluginCommand guiCmd = plugin.getCommand("tpaconfig");
        if (guiCmd != null) {
            guiCmd.setExecutor(new GuiCommand(configManager, gui, chatInput));
        } else {
            plugin.getLogger().severe("Command missing from plugin.yml: tpaconfig");
        }

        PlayerGui playerGui =
                new PlayerGui(plugin, configManager, playerData, animationManager, tpaManager);
        PluginCommand menuCmd = plugin.getCommand("tpamenu");
        if (menuCmd != null) {
            menuCmd.setExecutor(new MenuCommand(configManager, playerGui));
        } else {
            plugin.getLogger().severe("Command missing from plugin.yml: tpamenu");
        }

        PluginManager pm = plugin.getServer().getPluginManager();
        pm.registerEvents(new PlayerListener(tpaManager), plugin);
        pm.registerEvents(new GuiListener(plugin, configManager, gui, playerGui), plugin);
        // Registered as a listener so the chat input it manages reaches it.
        pm.registerEvents(chatInput, plugin);

        // No reference is kept, so disable() does nothing with it.
        new Metrics(plugin, BSTATS_PLUGIN_ID);
    }

    void disable() {
        // The logger stops last, after TpaManager, which was given it, has shut down.
        if (chatInput != null) chatInput.shutdown();
        if (tpaManager != null) tpaManager.shutdown();
        if (animationManager != null) animationManager.shutdown();
        if (tpaLogger != null) tpaLogger.shutdown();
    }

    /**
     * Returns whatever load() reports; calling this before enable() throws NullPointerException
     * because configManager is still unset.
     */
    boolean reload() {
        return configManager.load();
    }
}
