// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.command;

/** Runs and completes a command. */
public interface TabExecutor extends CommandExecutor, TabCompleter {
}
