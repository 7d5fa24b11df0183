package me.credible.simpletpa.gui;

import me.credible.simpletpa.SimpleTpaPlugin;
import me.credible.simpletpa.config.ConfigManager;
import me.credible.simpletpa.util.Scheduling;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

/**
 * Locks the plugin's menus (any inventory held by a {@link GuiHolder}): clicks and drags are
 * cancelled so no item moves in or out, and clicks on the menu itself go to {@link ConfigGui}
 * (admin screens) or {@link PlayerGui} (personal screens), if the player has the permission.
 */
public final class GuiListener implements Listener {

    private final SimpleTpaPlugin plugin;
    private final ConfigManager config;
    private final ConfigGui configGui;
    private final PlayerGui playerGui;

    public GuiListener(SimpleTpaPlugin plugin, ConfigManager config, ConfigGui configGui, PlayerGui playerGui) {
        this.plugin = plugin;
        this.config = config;
        this.configGui = configGui;
        this.playerGui = playerGui;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof GuiHolder holder)) return;
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= top.getSize() || !(event.getWhoClicked() instanceof Player player)) return;
        boolean admin = holder.type().admin();
        if (!player.hasPermission(admin ? "simpletpa.gui" : PlayerGui.PERMISSION)) {
            // Closing inside the click event is not allowed; do it on the next tick.
            Scheduling.later(plugin, player, player::closeInventory);
            config.send(player, "gui-no-permission");
            return;
        }
        if (admin) {
            configGui.click(player, holder, slot, event.getClick());
        } else {
            playerGui.click(player, holder, slot, event.getClick());
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof GuiHolder) {
            event.setCancelled(true);
        }
    }
}
