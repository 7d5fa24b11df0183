// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/** A player sends a chat line; cancelled, nobody sees it. */
public class AsyncChatEvent extends PlayerEvent implements Cancellable {

    private final Component message;
    private boolean cancelled;

    public AsyncChatEvent(Player player, Component message) {
        super(player);
        this.message = message;
    }

    /** The line as the player typed it. */
    public Component originalMessage() {
        return message;
    }

    /** The line that will be shown. */
    public Component message() {
        return message;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
