// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Who runs a command: a player or the console. Output goes through {@code sendMessage(Component)}. */
public interface CommandSender extends Audience {

    boolean hasPermission(String name);
}
