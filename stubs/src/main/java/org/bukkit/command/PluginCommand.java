// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.plugin.Plugin;

/** A command declared in a plugin's plugin.yml. */
public class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;
    private String permission;
    private String permissionMessage;
    private String usage;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    /**
     * Runs the command: a sender without the permission gets the permission message; otherwise
     * the executor runs, and when it returns {@code false} the usage is sent.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage(Component.text(permissionMessage != null ? permissionMessage
                    : "You do not have permission to use this command."));
            return true;
        }
        if (executor == null) return false;
        boolean done = executor.onCommand(sender, this, label, args);
        if (!done && usage != null && !usage.isEmpty()) {
            sender.sendMessage(Component.text(usage.replace("<command>", label)));
        }
        return done;
    }

    /** The completer's suggestions, or an empty list. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (completer == null) return List.of();
        List<String> result = completer.onTabComplete(sender, this, alias, args);
        return result == null ? List.of() : result;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }
}
