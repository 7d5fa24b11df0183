/*
 * Builds the request-history screens in 54-slot inventories: a paged list of logged players that
 * can be filtered by name prefix, a per-player menu with three categories, and paged entry lists
 * for each category. Navigation state (page, filter, target, category, and the list page and
 * filter to return to) lives on the GuiHolder. Each screen copies what it needs from the previous
 * holder so "back" can rebuild the earlier one. Screens fed by TpaLogger take a fresh holder token
 * before the request, and the callback renders only if that token and holder are still current.
 * click dispatches on the action string stored for each slot.
 */
package me.credible.simpletpa.gui;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.credible.simpletpa.config.ConfigManager;
import me.credible.simpletpa.log.HistoryPage;
import me.credible.simpletpa.log.HistoryRecord;
import me.credible.simpletpa.log.LogCategory;
import me.credible.simpletpa.log.LogEntry;
import me.credible.simpletpa.log.PlayerRef;
import me.credible.simpletpa.log.RequestOutcome;
import me.credible.simpletpa.log.TpaLogger;
import me.credible.simpletpa.model.RequestType;
import me.credible.simpletpa.util.Scheduling;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handles the request-history screens opened from {@link ConfigGui}: the player list,
 * the per-player category menu and the entry lists.
 *
 * The inventory is opened right away with a loading icon; the player list and the
 * entry lists are rendered once the logger delivers their data, and only if the
 * screen is still the one the player is looking at.
 */
final class LogsGui {
    /**
     * Slots 0-44, the first five rows, hold content; the controls use the sixth row, slots 45-53.
     */
    private static final int PAGE_SIZE = 45;
    private static final int BACK = 45;
    private static final int PREV = 48;
    private static final int INFO = 49;
    private static final int NEXT = 50;
    private static final int SEARCH = 52;
    private static final int CLEAR = 53;
    /**
     * HEAD shares slot 53 with CLEAR. CLEAR is only placed on the player list and HEAD only on
     * entry lists, so they never meet.
     */
    private static final int HEAD = 53;
    /**
     * Slot 22 is the middle of the third row (2 * 9 + 4).
     */
    private static final int CENTER = 22;
    private static final String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Fallback used when the configured pattern is blank or rejected. The zone is required because
     * an Instant carries no calendar fields of its own.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern(DEFAULT_TIME_FORMAT)
            .withZone(ZoneId.systemDefault());
    /**
     * Used by ago once an entry is 30 days old or more.
     */
    private static final DateTimeFormatter DATE_ONLY = DateTimeFormatter.ISO_LOCAL_DATE
            .withZone(ZoneId.systemDefault());

    /** Category menu slots: the player head in the middle, SENT on the left. */
    private static final int MENU_HEAD = 13;
    /**
     * Sent, received and teleports sit at columns 2, 4 and 6 of the third row, under the head at
     * 13.
     */
    private static final int MENU_SENT = 20;
    private static final int MENU_RECEIVED = 22;
    private static final int MENU_TELEPORTS = 24;

    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final ChatInputManager chatInput;
    private final TpaLogger logger;
    /**
     * The screen that "back" returns to from the player list.
     */
    private final ConfigGui parent;

    LogsGui(JavaPlugin plugin, ConfigManager config, ChatInputManager chatInput, TpaLogger logger, ConfigGui parent) {
        this.plugin = plugin;
        this.config = config;
        this.chatInput = chatInput;
        this.logger = logger;
        this.parent = parent;
    }

    /**
     * filter null means no filter. page may be out of range here; renderPlayers clamps it once the
     * data arrives.
     */
    void openPlayers(Player player, int page, String filter) {
        GuiHolder holder = new GuiHolder(GuiHolder.Type.LOGS_PLAYERS, page);
        holder.filter(filter);
        open(player, holder, config.fmt(ConfigGui.TITLE).append(config.raw("gui-logs-title-players")));
        loadPlayers(player, holder);
    }

    /**
     * Rendered at once with no logger request. backPage and backFilter record the list state that
     * "back" restores.
     */
    void openPlayer(Player player, UUID target, String name, int backPage, String backFilter) {
        GuiHolder holder = new GuiHolder(GuiHolder.Type.LOGS_PLAYER, 0);
        fill(holder, target, name, backPage, backFilter);
        open(player, holder, title("gui-logs-title-player", name));
        renderPlayerMenu(holder);
    }

    /**
     * Always starts at page 0. It copies target and back state from the menu's holder, so "back"
     * reopens the menu, and "back" again reaches the same list page and filter.
     */
    private void openEntries(Player player, GuiHolder from, LogCategory category) {
        GuiHolder holder = new GuiHolder(GuiHolder.Type.LOGS_ENTRIES, 0);
        fill(holder, from.target(), from.targetName(), from.backPage(), from.backFilter());
        holder.category(category);
        open(player, holder, title("gui-logs-title-" + category.name().toLowerCase(Locale.ROOT), from.targetName()));
        loadEntries(player, holder);
    }

    private static void fill(GuiHolder holder, UUID target, String name, int backPage, String backFilter) {
        holder.target(target);
        holder.targetName(name);
        holder.backPage(backPage);
        holder.backFilter(backFilter);
    }

    /** The shared title shape: the plugin prefix followed by the screen name. */
    private Component title(String key, String name) {
        return config.fmt(ConfigGui.TITLE).append(config.raw(key, ConfigManager.name("player", name)));
    }

    /**
     * The holder must hold the inventory before showLoading, which reads it through getInventory.
     * Every open makes a new holder, so a late callback for an earlier screen fails the holder
     * check in current.
     */
    private void open(Player player, GuiHolder holder, Component title) {
        Inventory inv = Bukkit.createInventory(holder, 54, title);
        holder.inventory(inv);
        showLoading(holder);
        player.openInventory(inv);
    }

    /**
     * Emptying slotIds makes openFromHead's bounds check reject clicks in the content area while
     * loading. Only "back" stays active.
     */
    private void showLoading(GuiHolder holder) {
        Inventory inv = holder.getInventory();
        blank(inv);
        inv.setItem(BACK, back());
        inv.setItem(CENTER, msgItem(Material.CLOCK, "gui-logs-loading"));
        holder.slotIds(List.of());
        holder.slotCodes(List.of());
        holder.slotActions(Map.of(BACK, "back"));
    }

    /**
     * Fills every slot with a gray pane, then clears slots 0-44 again. The content area ends up
     * empty and the control row padded.
     */
    private void blank(Inventory inv) {
        inv.clear();
        ItemStack filler = ConfigGui.item(Material.GRAY_STAINED_GLASS_PANE, Component.text(" "), List.of());
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler);
        }
        for (int i = 0; i < PAGE_SIZE; i++) {
            inv.setItem(i, null);
        }
    }

    /**
     * All three must hold: no newer request has taken a token on this holder, the player is still
     * online, and their top inventory belongs to this exact holder object.
     */
    private boolean current(Player player, GuiHolder holder, int token) {
        return holder.token() == token && player.isOnline()
                && player.getOpenInventory().getTopInventory().getHolder() == holder;
    }

    /**
     * Shows a barrier whose lore names the logs.enabled setting. Only "back" is made active.
     */
    private void disabled(GuiHolder holder) {
        Inventory inv = holder.getInventory();
        blank(inv);
        inv.setItem(BACK, back());
        inv.setItem(CENTER, ConfigGui.item(Material.BARRIER, config.raw("gui-logs-disabled-name"), List.of(
                config.fmt("<dark_gray>logs.enabled"),
                Component.empty(),
                config.raw("gui-logs-disabled-lore-1"),
                config.raw("gui-logs-disabled-lore-2"))));
        holder.slotActions(Map.of(BACK, "back"));
    }

    private void loadPlayers(Player player, GuiHolder holder) {
        // When logging is off, no request is sent and no token is taken.
        if (!logger.enabled()) {
            disabled(holder);
            return;
        }
        showLoading(holder);
        // A prev/next click during loading takes a newer token, so this older response is dropped
        // when it arrives.
        int token = holder.nextToken();
        logger.players(player, all -> {
            if (!current(player, holder, token)) {
                return;
            }
            renderPlayers(holder, all);
        });
    }

    /**
     * The filter is a case-insensitive prefix match on the name; the logger's order is kept.
     */
    private void renderPlayers(GuiHolder holder, List<PlayerRef> all) {
        String filter = holder.filter();
        List<PlayerRef> list = all;
        if (filter != null) {
            String prefix = filter.toLowerCase(Locale.ROOT);
            list = new ArrayList<>();
            for (PlayerRef p : all) {
                if (p.name().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    list.add(p);
                }
            }
        }
        // max is the last page index. With 46 players, (46 - 1) / 45 = 1, so pages 0-1. With 45
        // players it is 0. With none, -1 / 45 truncates to 0.
        int max = Math.max(0, (list.size() - 1) / PAGE_SIZE);
        // Pulls the stored page back into range, for example after a filter shrinks the list or a
        // stale "next" overshoots.
        int page = Math.clamp(holder.page(), 0, max);
        // Written back so prev/next and the back state passed by openFromHead start from the
        // clamped page.
        holder.page(page);

        Inventory inv = holder.getInventory();
        blank(inv);
        List<UUID> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        long now = System.currentTimeMillis();
        DateTimeFormatter time = timeFormat();
        for (int i = 0; i < PAGE_SIZE; i++) {
            // Slot i shows entry page * 45 + i; page 1, slot 0 shows player 45.
            int idx = page * PAGE_SIZE + i;
            if (idx >= list.size()) {
                break;
            }
            PlayerRef p = list.get(idx);
            // ids and names are indexed by slot; openFromHead reads both by the clicked slot
            // number.
            ids.add(p.uuid());
            names.add(p.name());
            // One resolver set serves both name and lore; "ago" and "time" both derive from
            // lastMillis.
            TagResolver[] r = {
                    ConfigManager.name("player", p.name()),
                    Placeholder.component("ago", ago(now, p.lastMillis())),
                    Placeholder.unparsed("time", time.format(Instant.ofEpochMilli(p.lastMillis())))
            };
            inv.setItem(i, head(p.uuid(), p.name(),
                    config.raw("gui-logs-menu-player-name", r),
                    List.of(config.raw("gui-logs-player-last", r),
                            config.raw("gui-logs-player-last-date", r),
                            Component.empty(),
                            config.raw("gui-logs-click", r))));
        }
        holder.slotIds(ids);
        holder.slotCodes(names);

        Map<Integer, String> actions = new HashMap<>();
        actions.put(BACK, "back");
        inv.setItem(BACK, back());
        if (page > 0) {
            inv.setItem(PREV, msgItem(Material.SPECTRAL_ARROW, "gui-logs-prev"));
            actions.put(PREV, "prev");
        }
        // "next" appears only while a later page exists; on a single page neither arrow shows.
        if (page < max) {
            inv.setItem(NEXT, msgItem(Material.SPECTRAL_ARROW, "gui-logs-next"));
            actions.put(NEXT, "next");
        }
        // Page numbers are shown 1-based. A null filter is shown as an empty string.
        TagResolver[] info = {
                Placeholder.unparsed("page", String.valueOf(page + 1)),
                Placeholder.unparsed("pages", String.valueOf(max + 1)),
                Placeholder.unparsed("total", String.valueOf(list.size())),
                Placeholder.unparsed("filter", filter == null ? "" : filter)
        };
        // The count lore switches to the filtered keys, with an extra filter line, while a filter
        // is set.
        inv.setItem(INFO, msgItem(Material.BOOK, "gui-logs-page-name", info,
                filter == null ? new String[]{"gui-logs-players-count"}
                        : new String[]{"gui-logs-players-count-filtered", "gui-logs-players-filter"}));
        // The empty key becomes a blank lore line in msgItem.
        inv.setItem(SEARCH, msgItem(Material.OAK_SIGN, "gui-logs-search-name", "gui-logs-search-lore", "", "gui-logs-search-click"));
        actions.put(SEARCH, "search");
        if (filter != null) {
            inv.setItem(CLEAR, msgItem(Material.BARRIER, "gui-logs-clear-name"));
            actions.put(CLEAR, "clear");
        }
        // The empty-list lore tells apart "nothing logged" from "nothing matches the filter".
        if (list.isEmpty()) {
            inv.setItem(CENTER, msgItem(Material.PAPER, "gui-logs-players-empty-name",
                    filter == null ? "gui-logs-players-empty-lore" : "gui-logs-players-nomatch-lore"));
        }
        // Replaces the map set by showLoading; only the slots put here react as controls.
        holder.slotActions(actions);
    }

    /**
     * Needs no data, so it is drawn at once. slotIds stay as emptied by showLoading, and click
     * only reads heads on LOGS_PLAYERS anyway.
     */
    private void renderPlayerMenu(GuiHolder holder) {
        Inventory inv = holder.getInventory();
        blank(inv);
        TagResolver who = ConfigManager.name("player", holder.targetName());
        inv.setItem(BACK, back());
        inv.setItem(MENU_HEAD, head(holder.target(), holder.targetName(),
                config.raw("gui-logs-menu-player-name", who),
                List.of(config.raw("gui-logs-menu-player-lore"))));
        inv.setItem(MENU_SENT, msgItem(Material.FIREWORK_ROCKET,
                "gui-logs-menu-sent-name", "gui-logs-menu-sent-lore", "gui-logs-click"));
        inv.setItem(MENU_RECEIVED, msgItem(Material.HOPPER,
                "gui-logs-menu-received-name", "gui-logs-menu-received-lore", "gui-logs-click"));
        inv.setItem(MENU_TELEPORTS, msgItem(Material.ENDER_PEARL,
                "gui-logs-menu-teleports-name", "gui-logs-menu-teleports-lore", "gui-logs-click"));
        holder.slotActions(Map.of(BACK, "back", MENU_SENT, "sent", MENU_RECEIVED, "received", MENU_TELEPORTS, "teleports"));
    }

    private void loadEntries(Player player, GuiHolder holder) {
        if (!logger.enabled()) {
            disabled(holder);
            return;
        }
        showLoading(holder);
        int token = holder.nextToken();
        // The requested page is passed through. renderEntries then adopts the page the result
        // reports, not the one requested.
        logger.history(player, holder.target(), holder.category(), holder.page(), PAGE_SIZE, result -> {
            if (!current(player, holder, token)) {
                return;
            }
            renderEntries(holder, result);
        });
    }

    private void renderEntries(GuiHolder holder, HistoryPage result) {
        // Storing the reported page keeps prev/next consistent with what is shown.
        holder.page(result.page());
        Inventory inv = holder.getInventory();
        blank(inv);
        DateTimeFormatter time = timeFormat();
        List<HistoryRecord> records = result.records();
        // Caps drawing at 45 items even if the page holds more records.
        for (int i = 0; i < records.size() && i < PAGE_SIZE; i++) {
            inv.setItem(i, recordItem(holder.category(), records.get(i), time));
        }

        Map<Integer, String> actions = new HashMap<>();
        actions.put(BACK, "back");
        inv.setItem(BACK, back());
        if (result.page() > 0) {
            inv.setItem(PREV, msgItem(Material.SPECTRAL_ARROW, "gui-logs-prev"));
            actions.put(PREV, "prev");
        }
        // pages is a count, so the last index is pages - 1; with 0 pages, 0 < -1 fails and no
        // "next" appears.
        if (result.page() < result.pages() - 1) {
            inv.setItem(NEXT, msgItem(Material.SPECTRAL_ARROW, "gui-logs-next"));
            actions.put(NEXT, "next");
        }
        TagResolver[] page = {
                Placeholder.unparsed("page", String.valueOf(result.page() + 1)),
                Placeholder.unparsed("pages", String.valueOf(result.pages())),
                Placeholder.unparsed("total", String.valueOf(result.total()))
        };
        inv.setItem(INFO, msgItem(Material.BOOK, "gui-logs-page-name", page, "gui-logs-page-lore"));
        // On entry lists slot 53 shows whose history is being viewed.
        inv.setItem(HEAD, head(holder.target(), holder.targetName(),
                config.raw("gui-logs-menu-player-name", ConfigManager.name("player", holder.targetName())),
                List.of(config.raw("gui-logs-viewing-lore"))));
        if (records.isEmpty()) {
            inv.setItem(CENTER, msgItem(Material.PAPER, "gui-logs-empty-name", "gui-logs-empty-lore"));
        }
        // Entry items get no action, so clicks on them do nothing.
        holder.slotActions(actions);
    }

    /**
     * A missing other name shows as "?". Teleports return early with world and coordinates.
     * Requests add outcome and type instead.
     */
    private ItemStack recordItem(LogCategory category, HistoryRecord record, DateTimeFormatter time) {
        LogEntry e = record.entry();
        String other = e.otherName() == null ? "?" : e.otherName();
        List<TagResolver> r = new ArrayList<>();
        r.add(ConfigManager.name("player", other));
        r.add(Placeholder.unparsed("time", time.format(Instant.ofEpochMilli(e.time()))));
        if (category == LogCategory.TELEPORTS) {
            r.add(Placeholder.unparsed("world", e.world() == null ? "?" : e.world()));
            r.add(Placeholder.unparsed("x", String.valueOf(e.x())));
            r.add(Placeholder.unparsed("y", String.valueOf(e.y())));
            r.add(Placeholder.unparsed("z", String.valueOf(e.z())));
            return msgItem(Material.ENDER_PEARL, "gui-logs-teleport-name", r.toArray(TagResolver[]::new),
                    "gui-logs-line-time", "gui-logs-line-destination", "gui-logs-line-world", "gui-logs-line-coords");
        }
        RequestOutcome outcome = record.outcome();
        // The message key comes from the outcome name; DENIED reads gui-logs-outcome-denied.
        r.add(Placeholder.component("outcome", config.raw("gui-logs-outcome-" + outcome.name().toLowerCase(Locale.ROOT))));
        // Only TPAHERE gets its own label; any other type, null included, uses the tpa label.
        r.add(Placeholder.component("type", config.raw(e.requestType() == RequestType.TPAHERE
                ? "gui-logs-type-tpahere" : "gui-logs-type-tpa")));
        // Every category but SENT (here RECEIVED) shows the sender line instead of the target
        // line.
        boolean sent = category == LogCategory.SENT;
        return msgItem(outcomeIcon(outcome), sent ? "gui-logs-sent-name" : "gui-logs-received-name",
                r.toArray(TagResolver[]::new), "gui-logs-line-time", sent
                        ? "gui-logs-line-target" : "gui-logs-line-sender", "gui-logs-line-type", "gui-logs-line-outcome");
    }

    private static Material outcomeIcon(RequestOutcome outcome) {
        // A switch expression with no default. It only compiles while every RequestOutcome
        // constant is listed.
        return switch (outcome) {
            case ACCEPTED -> Material.LIME_DYE;
            case DENIED -> Material.RED_DYE;
            case CANCELLED -> Material.GRAY_DYE;
            case EXPIRED -> Material.LIGHT_GRAY_DYE;
            case PENDING -> Material.YELLOW_DYE;
            case UNKNOWN -> Material.PAPER;
        };
    }

    /**
     * Read on each render, so a changed pattern applies on the next page load.
     */
    private DateTimeFormatter timeFormat() {
        try {
            String pattern = config.rawMessage("gui-logs-time-format").trim();
            if (!pattern.isEmpty()) {
                DateTimeFormatter f = DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault());
                // A pattern can parse yet ask for a field the zoned Instant cannot supply. One
                // trial format surfaces that DateTimeException here, not while items are being
                // built.
                f.format(Instant.EPOCH);
                return f;
            }
        } catch (IllegalArgumentException | DateTimeException ignored) {
            // Invalid pattern: fall through to the default format.
        }
        return DATE_TIME;
    }

    /**
     * Handles a click at {@code slot} of one of the logs screens. Slots without an
     * action on the {@link GuiHolder.Type#LOGS_PLAYERS} screen are player heads and
     * open that player's category menu.
     */
    void click(Player player, GuiHolder holder, int slot) {
        String action = holder.slotActions().get(slot);
        // On the player list, slots without an action may be heads. On other screens they are
        // ignored.
        if (action == null) {
            if (holder.type() == GuiHolder.Type.LOGS_PLAYERS) {
                openFromHead(player, holder, slot);
            }
            return;
        }
        switch (action) {
            case "back" -> {
                // Back from the list goes to the parent. From the menu it goes to the list at the
                // saved page and filter. From entries (default) it goes to the menu with the same
                // target and back state.
                switch (holder.type()) {
                    case LOGS_PLAYERS -> parent.openMain(player);
                    case LOGS_PLAYER -> openPlayers(player, holder.backPage(), holder.backFilter());
                    default -> openPlayer(player, holder.target(), holder.targetName(),
                            holder.backPage(), holder.backFilter());
                }
            }
            case "prev" -> {
                // prev/next change the page on the same holder and reload it. The list clamps the
                // page, and entry lists take the page the logger reports.
                holder.page(holder.page() - 1);
                reload(player, holder);
            }
            case "next" -> {
                holder.page(holder.page() + 1);
                reload(player, holder);
            }
            // The inventory is closed inside the scheduled task, then the chat prompt starts. The
            // typed text becomes the filter, and the list reopens at page 0.
            case "search" -> Scheduling.later(plugin, player, () -> {
                player.closeInventory();
                chatInput.startPrompt(player, "gui-logs-search-prompt",
                        text -> openPlayers(player, 0, text));
            });
            // Drops the filter and returns to the first page.
            case "clear" -> openPlayers(player, 0, null);
            case "sent" -> openEntries(player, holder, LogCategory.SENT);
            case "received" -> openEntries(player, holder, LogCategory.RECEIVED);
            case "teleports" -> openEntries(player, holder, LogCategory.TELEPORTS);
            // Unknown action strings are ignored.
            default -> {
            }
        }
    }

    private void openFromHead(Player player, GuiHolder holder, int slot) {
        List<UUID> ids = holder.slotIds();
        // Accepts only content slots that received a head. slotCodes is built alongside slotIds,
        // so both lists share the same length.
        if (slot < 0 || slot >= PAGE_SIZE || slot >= ids.size()) {
            return;
        }
        // The current page and filter become the back state, so "back" returns to this exact list
        // view.
        openPlayer(player, ids.get(slot), holder.slotCodes().get(slot), holder.page(), holder.filter());
    }

    /**
     * The player list and entry lists are the only screens reloaded in place; the menu has no
     * prev/next.
     */
    private void reload(Player player, GuiHolder holder) {
        if (holder.type() == GuiHolder.Type.LOGS_PLAYERS) {
            loadPlayers(player, holder);
        } else {
            loadEntries(player, holder);
        }
    }

    // Icons. Names and lore come from the configured messages.

    private ItemStack back() {
        return msgItem(Material.ARROW, "gui-logs-back");
    }

    /**
     * Same as the overload below with no placeholders.
     */
    private ItemStack msgItem(Material material, String nameKey, String... loreKeys) {
        return msgItem(material, nameKey, new TagResolver[0], loreKeys);
    }

    /**
     * All lore lines and the name share one resolver set; an empty key yields a blank line.
     */
    private ItemStack msgItem(Material material, String nameKey, TagResolver[] resolvers, String... loreKeys) {
        List<Component> lore = new ArrayList<>();
        for (String key : loreKeys) {
            lore.add(key.isEmpty() ? Component.empty() : config.raw(key, resolvers));
        }
        return ConfigGui.item(material, config.raw(nameKey, resolvers), lore);
    }

    private ItemStack head(UUID id, String name, Component title, List<Component> lore) {
        ItemStack stack = ConfigGui.item(Material.PLAYER_HEAD, title, lore);
        applyProfile(stack, id, name);
        return stack;
    }

    /**
     * Renders a real player head by assigning a {@link PlayerProfile} to the item's
     * {@link SkullMeta}: the live profile for players online on this server,
     * otherwise one created from the UUID and name, or from the UUID alone if the
     * name is rejected.
     */
    private static void applyProfile(ItemStack stack, UUID id, String name) {
        // If the meta is not a SkullMeta, the item is returned as a plain head.
        if (!(stack.getItemMeta() instanceof SkullMeta meta)) {
            return;
        }
        Player online = Bukkit.getPlayer(id);
        PlayerProfile profile;
        if (online != null) {
            profile = online.getPlayerProfile();
        } else {
            try {
                // If createProfile rejects the name, the head is retried with the UUID alone.
                profile = Bukkit.createProfile(id, name);
            } catch (IllegalArgumentException e) {
                profile = Bukkit.createProfile(id, null);
            }
        }
        meta.setPlayerProfile(profile);
        // getItemMeta hands out a copy, so the change only sticks once it is set back on the
        // stack.
        stack.setItemMeta(meta);
    }

    /**
     * Elapsed whole seconds; a time in the future counts as 0. Buckets are under 5 s "now", under
     * 60 s seconds, then minutes, hours and days, each floored. 7,200,000 ms gives s = 7200, shown
     * as 2 hours. From 2,592,000 s (30 days) on, the plain date is shown.
     */
    private Component ago(long now, long then) {
        long s = Math.max(0L, (now - then) / 1000L);
        if (s < 5) {
            return config.raw("gui-logs-ago-now");
        }
        if (s < 60) {
            return agoUnit("seconds", s);
        }
        if (s < 3600) {
            return agoUnit("minutes", s / 60);
        }
        if (s < 86400) {
            return agoUnit("hours", s / 3600);
        }
        if (s < 2592000L) {
            return agoUnit("days", s / 86400);
        }
        return Component.text(DATE_ONLY.format(Instant.ofEpochMilli(then)));
    }

    /**
     * Picks the key by unit, such as gui-logs-ago-minutes, and fills its <n> placeholder with the
     * count.
     */
    private Component agoUnit(String unit, long n) {
        return config.raw("gui-logs-ago-" + unit, Placeholder.unparsed("n", String.valueOf(n)));
    }
}
