/*
 * Builds and handles three chest menus for one player: a main settings menu, an animation picker
 * and a paged ignore list. Every menu goes through open(), which ties a new inventory to a
 * GuiHolder, fills all slots with gray panes and then lays out items for that menu type. Clicks
 * come in through click(), which picks a handler by holder type. Most actions change player data
 * and call populate again, redrawing the same inventory instead of opening a new one. The holder
 * keeps per-menu state between clicks: the slot-to-action map, the page, a fixed head order and
 * the UUID shown in each slot.
 */
package me.credible.simpletpa.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.credible.simpletpa.SimpleTpaPlugin;
import me.credible.simpletpa.animation.Animation;
import me.credible.simpletpa.animation.AnimationManager;
import me.credible.simpletpa.config.ConfigManager;
import me.credible.simpletpa.manager.PlayerDataManager;
import me.credible.simpletpa.manager.TpaManager;
import me.credible.simpletpa.util.Scheduling;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class PlayerGui {
    public static final String PERMISSION = "simpletpa.menu";

    /**
     * Slot 13 is the middle of the 27-slot main menu and slot 22 the middle of its bottom row.
     */
    private static final int MAIN_CLOSE = 22, MAIN_ROW_CENTER = 13;
    private static final String A_ANIMATION = "animation", A_REQUESTS = "requests", A_IGNORES = "ignores",
            A_COOLDOWN_BAR = "cooldown-bar", A_PENDING_BAR = "pending-bar";

    /**
     * The picker has 36 slots; animations take slots 10 through 16 (seven at most), "none" sits at
     * 22 and back at 27, the first slot of the last row.
     */
    private static final int PICK_FIRST = 10, PICK_MAX = 7, PICK_NONE = 22, PICK_BACK = 27;

    /**
     * The ignore menu uses the top five rows (slots 0–44) for heads, and its bottom row holds
     * back, previous, page info and next.
     */
    private static final int IGN_PAGE_SIZE = 45, IGN_BACK = 45, IGN_PREV = 48, IGN_INFO = 49, IGN_NEXT = 50;

    private static final Component BLANK = Component.empty();

    private final SimpleTpaPlugin plugin;
    private final ConfigManager config;
    private final PlayerDataManager data;
    private final AnimationManager animations;
    private final TpaManager tpa;

    public PlayerGui(SimpleTpaPlugin plugin, ConfigManager config, PlayerDataManager data, AnimationManager animations, TpaManager tpa) {
        this.plugin = plugin;
        this.tpa = tpa;
        this.config = config;
        this.data = data;
        this.animations = animations;
    }

    public void openMain(Player player) {
        open(player, new GuiHolder(GuiHolder.Type.PLAYER_MAIN, 0), 27, "gui-player-title-main");
    }

    public void openAnimations(Player player) {
        open(player, new GuiHolder(GuiHolder.Type.PLAYER_ANIMATIONS, 0), 36, "gui-player-title-animations");
    }

    public void openIgnores(Player player, int page) {
        open(player, new GuiHolder(GuiHolder.Type.PLAYER_IGNORES, page), 54, "gui-player-title-ignores");
    }

    /**
     * The holder must receive the inventory before populate runs, because populate reads it back
     * through holder.getInventory().
     */
    private void open(Player player, GuiHolder holder, int size, String titleKey) {
        Inventory inv = Bukkit.createInventory(holder, size,
                config.fmt(ConfigGui.TITLE).append(c(titleKey)));
        holder.inventory(inv);
        populate(player, holder);
        player.openInventory(inv);
    }

    private void populate(Player player, GuiHolder holder) {
        Inventory inv = holder.getInventory();
        inv.clear();
        ItemStack filler = item(Material.GRAY_STAINED_GLASS_PANE, Component.text(" "));
        // Every slot gets a pane first, and the menu-specific code then overwrites the slots it
        // uses.
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, filler);
        switch (holder.type()) {
            case PLAYER_MAIN -> populateMain(player, inv, holder);
            case PLAYER_ANIMATIONS -> populateAnimations(player, inv);
            case PLAYER_IGNORES -> populateIgnores(player, inv, holder);
            default -> {
            }
        }
    }

    private void populateMain(Player player, Inventory inv, GuiHolder holder) {
        List<String> visible = new ArrayList<>();
        visible.add(A_ANIMATION);
        visible.add(A_REQUESTS);
        visible.add(A_IGNORES);
        if (config.cooldownBar()) visible.add(A_COOLDOWN_BAR);
        if (config.pendingActionbar()) visible.add(A_PENDING_BAR);
        // Buttons sit on every second slot, centered around the middle of the row
        int start = MAIN_ROW_CENTER - (visible.size() - 1);
        Map<Integer, String> actions = new HashMap<>();
        for (int i = 0; i < visible.size(); i++) {
            int slot = start + i * 2;
            actions.put(slot, visible.get(i));
            inv.setItem(slot, mainItem(player, visible.get(i)));
        }
        // The map is rebuilt on every redraw, so clickMain resolves a slot against the buttons
        // that are actually shown.
        holder.slotActions(actions);
        inv.setItem(MAIN_CLOSE, item(Material.BARRIER, c("gui-player-close")));
    }

    private ItemStack mainItem(Player player, String action) {
        // The default branch handles A_PENDING_BAR, the only other value that populateMain adds.
        return switch (action) {
            case A_ANIMATION -> {
                Animation current = animations.effective(player);
                // A disabled animation system takes priority over "none" when showing the current
                // animation.
                Component animName = !animations.masterEnabled() ? c("gui-player-current-disabled")
                        : current == null ? c("gui-player-current-none")
                        : config.fmt("<hl>" + current.displayName());

                yield item(current == null ? Material.BARRIER : current.icon(),
                        c("gui-player-animation-name"), c("gui-player-animation-lore"), BLANK,
                        c("gui-player-animation-current", Placeholder.component("animation", animName)),
                        BLANK, c("gui-player-click-change"));
            }
            case A_REQUESTS -> {
                boolean receive = !data.requestsDisabled(player);
                yield item(receive ? Material.LIME_DYE : Material.GRAY_DYE,
                        c("gui-player-requests-name"), c("gui-player-requests-lore"), BLANK,
                        status(receive), BLANK, c("gui-player-click-toggle"));
            }
            case A_IGNORES -> item(Material.PLAYER_HEAD,
                    c("gui-player-ignores-name"), c("gui-player-ignores-lore"),
                    c("gui-player-ignores-count", Placeholder.unparsed("count", String.valueOf(data.ignoredIds(player).size()))),
                    BLANK, c("gui-player-click-open"));
            case A_COOLDOWN_BAR -> {
                boolean on = !data.cooldownBarDisabled(player);
                yield item(on ? Material.LIME_DYE : Material.GRAY_DYE,
                       c("gui-player-cooldown-bar-name"), c("gui-player-cooldown-bar-lore-1"),
                       c("gui-player-cooldown-bar-lore-2"), BLANK, status(on), BLANK,
                       c("gui-player-click-toggle"));
            }
            default -> {
                boolean on = !data.pendingBarDisabled(player);
                yield item(on ? Material.LIME_DYE : Material.GRAY_DYE,
                        c("gui-player-pending-bar-name"), c("gui-player-pending-bar-lore-1"),
                        c("gui-player-pending-bar-lore-2"), BLANK, status(on), BLANK,
                        c("gui-player-click-toggle"));
            }
        };
    }

    private Component status(boolean on) {
        return c("gui-player-status", Placeholder.component("state", config.fmt(ConfigGui.state(config, on))));
    }

    private void clickMain(Player player, GuiHolder holder, int slot) {
        if (slot == MAIN_CLOSE) {
            // Closing goes through the scheduler, so it happens on a later run rather than inside
            // this click's handling.
            later(player, player::closeInventory);
            return;
        }
        String action = holder.slotActions().get(slot);
        if (action == null) return;
        switch (action) {
            case A_ANIMATION -> openAnimations(player);
            case A_REQUESTS -> {
                data.toggleRequests(player);
                populate(player, holder);
            }
            case A_IGNORES -> openIgnores(player, 0);
            case A_COOLDOWN_BAR -> {
                // If the feature has been turned off in config since the menu was drawn, the click
                // only redraws, and the redraw drops the button.
                if (!config.cooldownBar()) {
                    populate(player, holder);
                    return;
                }
                // When toggleCooldownBar returns false, any cooldown bar already on screen is
                // removed right away through tpa.
                if (!data.toggleCooldownBar(player)) tpa.hideCooldownBar(player);
                populate(player, holder);
            }
            case A_PENDING_BAR -> {
                if (!config.pendingActionbar()) {
                    populate(player, holder);
                    return;
                }
                data.togglePendingBar(player);
                populate(player, holder);
            }
        }
    }

    /**
     * Only the first seven enabled animations are shown. Ones the player cannot use appear as gray
     * dye with a locked line and no click hint.
     */
    private void populateAnimations(Player player, Inventory inv) {
        inv.setItem(PICK_BACK, item(Material.ARROW, c("gui-player-back")));
        if (!animations.masterEnabled()) {
            inv.setItem(PICK_NONE, item(Material.BARRIER,
                    c("gui-player-picker-disabled-name"), c("gui-player-picker-disabled-lore")));
            return;
        }

        Animation effective = animations.effective(player);
        List<Animation> list = animations.enabledAnimations();
        for (int i = 0; i < list.size() && i < PICK_MAX; i++) {
            Animation a = list.get(i);
            if (!animations.canUse(player, a)) {
                inv.setItem(PICK_FIRST + i, item(Material.GRAY_DYE,
                        config.fmt("<text>" + a.displayName()), c("gui-player-picker-locked")));
                continue;
            }
            // The comparison is by reference against the object returned by effective().
            boolean selected = a == effective;
            List<Component> lore = new ArrayList<>();
            if (animations.isDefault(a)) lore.add(c("gui-player-picker-default"));
            lore.add(c(selected ? "gui-player-picker-selected" : "gui-player-click-select"));
            lore.add(c("gui-player-picker-preview"));
            ItemStack stack = item(a.icon(), config.fmt("<hl>" + a.displayName()), lore.toArray(Component[]::new));
            if (selected) {
                ItemMeta meta = stack.getItemMeta();
                meta.setEnchantmentGlintOverride(true);
                stack.setItemMeta(meta);
            }
            inv.setItem(PICK_FIRST + i, stack);
        }

        // A null effective animation marks the "none" button as selected and gives it the glint.
        boolean none = effective == null;
        ItemStack stack = item(Material.BARRIER,
                c("gui-player-none-name"), c("gui-player-none-lore"),
                c(none ? "gui-player-picker-selected" : "gui-player-click-select"));
        if (none) {
            ItemMeta meta = stack.getItemMeta();
            meta.setEnchantmentGlintOverride(true);
            stack.setItemMeta(meta);
        }
        inv.setItem(PICK_NONE, stack);
    }

    private void clickAnimations(Player player, GuiHolder holder, int slot, ClickType click) {
        if (slot == PICK_BACK) {
            openMain(player);
            return;
        }
        // With animations switched off, the only button that responds is back.
        if (!animations.masterEnabled()) return;
        if (slot == PICK_NONE) {
            data.animation(player, AnimationManager.NONE);
            config.send(player, "gui-animation-none");
            populate(player, holder);
            return;
        }
        // The slot maps back to a list index by subtracting 10; slot 12 gives index 2. The
        // PICK_MAX check mirrors the render cap, so slot 17 (index 7) does nothing even when an
        // eighth animation exists. Slots below 10 give a negative index and are ignored.
        int idx = slot - PICK_FIRST;
        List<Animation> list = animations.enabledAnimations();
        if (idx < 0 || idx >= list.size() || idx >= PICK_MAX) return;
        Animation a = list.get(idx);
        if (!animations.canUse(player, a)) {
            config.send(player, "gui-animation-locked");
            return;
        }
        // A shift-click previews without selecting. The menu closes on a later run, and the
        // message is sent only if preview returns true.
        if (click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT) {
            later(player, player::closeInventory);
            if (animations.preview(player, a))
                config.send(player, "gui-preview", Placeholder.unparsed("animation", a.displayName()));
            return;
        }
        // Other click types, such as middle or drop, do nothing.
        if (click == ClickType.LEFT || click == ClickType.RIGHT) {
            data.animation(player, a.id());
            config.send(player, "gui-animation-selected", Placeholder.unparsed("animation", a.displayName()));
            populate(player, holder);
        }
    }

    /**
     * online is null when the player is offline or hidden from the viewer. In that case head()
     * sets no profile on the skull.
     */
    private record Entry(UUID id, String name, Player online, boolean ignored) {}

    /**
     * The ignored-ID list is copied so that remove() can mark which ignored players are online.
     * Whatever is left over is offline and gets added in the second loop. Online players the
     * viewer cannot see are listed only if they are ignored. The sort key !ignored puts ignored
     * players first (false orders before true), then sorts by lowercase name.
     */
    private List<Entry> entries(Player viewer) {
        List<UUID> ignoredIds = new ArrayList<>(data.ignoredIds(viewer));
        List<Entry> list = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.equals(viewer)) continue;
            boolean ignored = ignoredIds.remove(p.getUniqueId());
            if (!ignored && !viewer.canSee(p)) continue;
            list.add(new Entry(p.getUniqueId(), p.getName(), viewer.canSee(p) ? p : null, ignored));
        }
        for (UUID id : ignoredIds) {
            OfflinePlayer off = Bukkit.getOfflinePlayer(id);
            String n = off.getName();
            // Offline players with no cached name are shown by their UUID string.
            list.add(new Entry(id, n != null ? n : id.toString(), null, true));
        }
        list.sort(Comparator
                .comparing((Entry e) -> !e.ignored())
                .thenComparing(e -> e.name().toLowerCase(Locale.ROOT)));
        return list;
    }

    private int maxPage(int size) {
        // Pages are zero-based. 45 entries give page 0 only and 46 give pages 0–1. An empty list
        // gives (0 - 1) / 45 = 0, because integer division truncates toward zero.
        return Math.max(0, (size - 1) / IGN_PAGE_SIZE);
    }

    private void populateIgnores(Player player, Inventory inv, GuiHolder holder) {
        List<Entry> list = entries(player);
        List<UUID> order = holder.order();
        // After the first draw, heads keep their earlier order, so toggling an ignore does not
        // move them around. IDs not seen before map to MAX_VALUE and go to the end. Because
        // List.sort is stable, those new entries stay in name order among themselves.
        if (!order.isEmpty())
            list.sort(Comparator.comparingInt(e -> {
                int i = order.indexOf(e.id());
                return i < 0 ? Integer.MAX_VALUE : i;
            }));
        holder.order(list.stream().map(Entry::id).toList());
        int max = maxPage(list.size());
        // Clamping undoes a previous or next step that goes past the ends, and handles a list that
        // has shrunk since the last draw. The clamped value is stored back in the holder.
        int page = Math.clamp(holder.page(), 0, max);
        holder.page(page);

        List<UUID> rendered = new ArrayList<>();
        for (int i = 0; i < IGN_PAGE_SIZE; i++) {
            int idx = page * IGN_PAGE_SIZE + i;
            if (idx >= list.size()) {
                // Slots past the end of the list are emptied rather than left as panes.
                inv.setItem(i, null);
            } else {
                Entry e = list.get(idx);
                rendered.add(e.id());
                inv.setItem(i, head(e));
            }
        }
        // Stores the UUID drawn in each slot, so clickIgnores acts on exactly what the player saw.
        holder.slotIds(rendered);

        inv.setItem(IGN_BACK, item(Material.ARROW, c("gui-player-back")));
        // When there is no previous or next page, the pane stays in that slot. A click there still
        // steps the page, but clamping in populateIgnores brings it back.
        if (page > 0) inv.setItem(IGN_PREV, item(Material.SPECTRAL_ARROW, c("gui-player-prev")));
        if (page < max) inv.setItem(IGN_NEXT, item(Material.SPECTRAL_ARROW, c("gui-player-next")));
        inv.setItem(IGN_INFO, item(Material.BOOK,
                c("gui-player-page-name",
                        Placeholder.unparsed("page", String.valueOf(page + 1)),
                        Placeholder.unparsed("pages", String.valueOf(max + 1))),
                c("gui-player-page-lore", Placeholder.unparsed("count", String.valueOf(list.size())))));
    }

    private ItemStack head(Entry e) {
        ItemStack stack = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) stack.getItemMeta();
        if (e.online() != null) meta.setPlayerProfile(e.online().getPlayerProfile());
        // Names are escaped before they are formatted as MiniMessage, and italics are turned off
        // for the name and for each lore line.
        meta.displayName(config.fmt("<hl>" + escape(e.name())).decoration(TextDecoration.ITALIC, false));
        List<Component> lore = List.of(
                c(e.ignored() ? "gui-player-ignore-status-on" : "gui-player-ignore-status-off"),
                BLANK,
                c(e.ignored() ? "gui-player-ignore-click-unignore" : "gui-player-ignore-click-ignore"));
        meta.lore(lore.stream().map(c -> c.decoration(TextDecoration.ITALIC, false)).toList());
        stack.setItemMeta(meta);
        return stack;
    }

    private static String escape(String s) {
        // Prefixing each '<' with a backslash makes MiniMessage show it as a literal character
        // instead of starting a tag.
        return s.replace("<", "\\<");
    }

    private void clickIgnores(Player player, GuiHolder holder, int slot) {
        switch (slot) {
            case IGN_BACK -> openMain(player);
            case IGN_PREV -> {
                holder.page(holder.page() - 1);
                populate(player, holder);
            }
            case IGN_NEXT -> {
                holder.page(holder.page() + 1);
                populate(player, holder);
            }
            default -> {
                // Only head slots reach this point. Slots in the bottom row that are not controls
                // fall out here.
                if (slot < 0 || slot >= IGN_PAGE_SIZE) return;
                List<UUID> ids = holder.slotIds();
                if (slot >= ids.size()) return;
                UUID id = ids.get(slot);
                Player online = Bukkit.getPlayer(id);
                // The player's online name is used only if the viewer can see them. Otherwise the
                // cached offline name is used, and failing that the UUID.
                String n = online != null && player.canSee(online) ? online.getName() : Bukkit.getOfflinePlayer(id).getName();
                if (n == null) n = id.toString();

                // Each result of toggleIgnore gets its own message. FULL reports the
                // PlayerDataManager.MAX_IGNORED limit, and the list is redrawn afterwards in every
                // case.
                switch (data.toggleIgnore(player, id)) {
                    case ADDED -> config.send(player, "ignore-added", ConfigManager.name("player", n));
                    case REMOVED -> config.send(player, "ignore-removed", ConfigManager.name("player", n));
                    case FULL -> config.send(player, "ignore-list-full",
                            Placeholder.unparsed("max", String.valueOf(PlayerDataManager.MAX_IGNORED)));
                }
                populate(player, holder);
            }
        }
    }

    /**
     * Dispatches a click by menu type; holder types not handled here are ignored.
     */
    public void click(Player player, GuiHolder holder, int slot, ClickType click) {
        switch (holder.type()) {
            case PLAYER_MAIN -> clickMain(player, holder, slot);
            case PLAYER_ANIMATIONS -> clickAnimations(player, holder, slot, click);
            case PLAYER_IGNORES -> clickIgnores(player, holder, slot);
            default -> {
            }
        }
    }

    private void later(Player player, Runnable task) {
        // Hands the task to Scheduling together with the plugin and the player.
        Scheduling.later(plugin, player, task);
    }

    private Component c(String key, TagResolver... resolvers) {
        // Builds the component for a config message key, with the given placeholder resolvers
        // applied.
        return config.raw(key, resolvers);
    }

    private ItemStack item(Material material, Component name, Component... lore) {
        // Collects the varargs lore lines into a list for ConfigGui.item.
        return ConfigGui.item(material, name, List.of(lore));
    }
}
