// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.command;

/** Runs a command. */
public interface CommandExecutor {

    /** @return {@code false} to show the command's usage */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
