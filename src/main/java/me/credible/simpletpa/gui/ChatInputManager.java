package me.credible.simpletpa.gui;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.credible.simpletpa.config.ConfigManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Captures chat input for a player mid-edit. While a session is open the chat event is cancelled
 * (so nothing reaches chat); the value is saved when the line does not end with a backslash. A
 * trailing backslash strips that character and keeps the edit open so a value can be sent as
 * several chat lines. Typing "cancel" (or "annulla") or the cancel button ends the session.
 */
public final class ChatInputManager implements Listener {
    /**
     * Converted to ticks for the timer: 120 * 20 = 2400.
     */
    private static final int TIMEOUT_SECONDS = 120;
    /**
     * At this length the current value still fits a suggest-command click; beyond it, clipboard
     * copy is used.
     */
    private static final int COPY_MAX = 256;
    /**
     * Prompt answers longer than this are cut, e.g. a 40-character line keeps its first 32.
     */
    private static final int PROMPT_MAX = 32;

    /** Hard cap on a multi-line draft. */
    private static final int MAX_LENGTH = 4096;

    /**
     * A session with non-null onInput is a one-shot prompt; otherwise it is a config edit with
     * path, label and onDone.
     */
    private static final class Session {
        final String path;
        final boolean message;
        final String label;
        final Runnable onDone;
        final Consumer<String> onInput;
        final StringBuilder buffer = new StringBuilder();
        /**
         * This is written on the starting thread and read by end() from chat, quit and timer
         * threads.
         */
        volatile ScheduledTask timeout;

        Session(String path, boolean message, String label, Runnable onDone) {
            this.path = path;
            this.message = message;
            this.label = label;
            this.onDone = onDone;
            this.onInput = null;
        }

        /** One-shot prompt: the whole trimmed line goes to {@code onInput}. */
        Session(Consumer<String> onInput) {
            this.path = null;
            this.message = false;
            this.label = null;
            this.onDone = null;
            this.onInput = onInput;
        }
    }

    private final JavaPlugin plugin;
    private final ConfigManager config;
    /**
     * It is concurrent because onChat reads it on the async chat thread while other threads add
     * and remove.
     */
    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();

    public ChatInputManager(JavaPlugin plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    /**
     * Begins an edit. {@code message} selects whether {@code path} is a message line (read raw,
     * saved with {@link ConfigManager#setMessage}) or a plain config value.
     */
    public void start(Player player, String path, boolean message, String label, Runnable onDone) {
        UUID id = player.getUniqueId();
        // Any earlier session and its timer are dropped first, so a player has at most one
        // session.
        end(id);
        Session session = new Session(path, message, label, onDone);
        session.timeout = scheduleTimeout(player, session);
        sessions.put(id, session);

        String raw = message ? config.rawMessage(path) : config.getString(path);
        config.send(player, "gui-edit-header", Placeholder.unparsed("key", label));
        // Preview of the current value.
        player.sendMessage(config.preview(raw, player.getName()));
        // Values longer than COPY_MAX are copied to the clipboard instead of suggested.
        ClickEvent copy = raw.length() <= COPY_MAX
                ? ClickEvent.suggestCommand(raw)
                : ClickEvent.copyToClipboard(raw);
        Component copyButton = config.raw("gui-edit-copy-button")
                .clickEvent(copy)
                .hoverEvent(HoverEvent.showText(config.raw("gui-edit-copy-hover")));
        // Copy and cancel buttons side by side on their own line, below the preview.
        player.sendMessage(copyButton.appendSpace().append(config.raw("gui-edit-cancel-button")));
        config.send(player, "gui-edit-instructions",
                Placeholder.unparsed("cont", "\\"), Placeholder.unparsed("seconds", String.valueOf(TIMEOUT_SECONDS)));
    }

    /**
     * Starts a one-shot prompt: the player's next chat line is intercepted instead of broadcast,
     * trimmed and handed to {@code onInput}; "cancel" or the cancel button aborts without calling.
     * No save, no multi-line continuation.
     */
    public void startPrompt(Player player, String promptKey, Consumer<String> onInput) {
        UUID id = player.getUniqueId();
        end(id);
        Session session = new Session(onInput);
        session.timeout = scheduleTimeout(player, session);
        sessions.put(id, session);
        config.send(player, promptKey, Placeholder.unparsed("seconds", String.valueOf(TIMEOUT_SECONDS)));
        // Cancel button only.
        player.sendMessage(config.raw("gui-edit-cancel-button"));
    }

    private ScheduledTask scheduleTimeout(Player player, Session session) {
        return player.getScheduler().runDelayed(plugin, t -> {
            // The two-argument remove only succeeds if this exact session is still current, so a
            // replaced session's timer does nothing.
            if (sessions.remove(player.getUniqueId(), session)) {
                config.send(player, "gui-edit-timeout");
            }
        }, null, TIMEOUT_SECONDS * 20L);
    }

    public void cancel(UUID id) {
        if (end(id)) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) config.send(p, "gui-edit-cancelled");
        }
    }

    /** Removes a session and its timeout task. @return true if one was running. */
    private boolean end(UUID id) {
        Session s = sessions.remove(id);
        if (s == null) return false;
        // The timer may be absent if scheduling returned null, e.g. for a player already removed.
        if (s.timeout != null) s.timeout.cancel();
        return true;
    }

    /**
     * LOWEST runs first, so later listeners already see the event cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        if (!sessions.containsKey(id)) return;
        event.setCancelled(true); // nothing ever reaches chat while editing
        // originalMessage is the text as typed, unaffected by other listeners' rewrites.
        String text = PlainTextComponentSerializer.plainText().serialize(event.originalMessage());
        // handle() re-checks both the session and the player: a chat/quit race may have won.
        event.getPlayer().getScheduler().run(plugin, t -> handle(id, text), null);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        end(event.getPlayer().getUniqueId()); // the draft is simply discarded
    }

    public void shutdown() {
        // The concurrent map's key view tolerates removal while iterating.
        for (UUID id : sessions.keySet()) end(id);
    }

    private void handle(UUID id, String text) {
        Session s = sessions.get(id); // re-fetched on the player's region thread (quit/chat race)
        Player player = Bukkit.getPlayer(id);
        if (s == null || player == null) return;
        // Permission is checked on every line, so losing it mid-edit ends the session.
        if (!player.hasPermission("simpletpa.gui")) {
            end(id);
            config.send(player, "gui-no-permission");
            return;
        }
        // Both words work in any case with surrounding spaces, and discard any buffered lines.
        if (text.strip().equalsIgnoreCase("cancel") || text.strip().equalsIgnoreCase("annulla")) {
            cancel(id);
            return;
        }
        if (s.onInput != null) {
            // One-shot prompt: whole trimmed line, capped at PROMPT_MAX characters.
            String value = text.strip();
            if (value.isEmpty()) {
                config.send(player, "gui-edit-empty");
                return; // stay open
            }
            end(id);
            // end() runs before the callback so a prompt started from onInput is not removed
            // straight away.
            s.onInput.accept(value.length() > PROMPT_MAX ? value.substring(0, PROMPT_MAX) : value);
            return;
        }
        // Trailing spaces are ignored, so "abc\ " still counts as a continuation.
        String line = text.stripTrailing();
        if (line.endsWith("\\")) { // continuation: keep buffering lines
            // The length counted still includes the backslash, so the limit is hit one character
            // early.
            if (s.buffer.length() + line.length() > MAX_LENGTH) {
                end(id);
                config.send(player, "gui-edit-too-long", Placeholder.unparsed("max", String.valueOf(MAX_LENGTH)));
                return;
            }
            // Lines join with no separator: "hel\" then "lo" saves "hello".
            s.buffer.append(line, 0, line.length() - 1);
            config.send(player, "gui-edit-continue", Placeholder.unparsed("chars", String.valueOf(s.buffer.length())));
            return;
        }
        String value = s.buffer + text; // the final line is not trimmed
        // An over-long draft is discarded and the session ends.
        if (value.length() > MAX_LENGTH) {
            end(id);
            config.send(player, "gui-edit-too-long", Placeholder.unparsed("max", String.valueOf(MAX_LENGTH)));
            return;
        }
        // A blank value keeps the session and its buffer open.
        if (value.isBlank()) {
            config.send(player, "gui-edit-empty");
            return; // stay open
        }
        // The session ends before onDone, so a new edit started from onDone survives.
        end(id);
        if (s.message) {
            config.setMessage(s.path, value);
        } else {
            config.set(s.path, value);
        }
        config.send(player, "gui-edit-saved", Placeholder.unparsed("key", s.label));
        // Preview of the saved value.
        player.sendMessage(config.preview(value, player.getName()));
        s.onDone.run();
    }
}
