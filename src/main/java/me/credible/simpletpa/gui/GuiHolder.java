package me.credible.simpletpa.gui;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.credible.simpletpa.log.LogCategory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Per-inventory state: which screen is open, the page, and what the occupied slots map to.
 */
public final class GuiHolder implements InventoryHolder {
    public enum Type {
        MAIN, SETTINGS, MESSAGE_CATEGORIES, MESSAGES, ANIMATIONS, LANGUAGES,
        LOGS_PLAYERS, LOGS_PLAYER, LOGS_ENTRIES,
        /** Personal panel screens. */
        PLAYER_MAIN, PLAYER_ANIMATIONS, PLAYER_IGNORES;

        /** True for the admin panel screens. */
        public boolean admin() {
            return this == MAIN || this == SETTINGS || this == MESSAGE_CATEGORIES
                    || this == MESSAGES || this == ANIMATIONS || this == LANGUAGES
                    || this == LOGS_PLAYERS || this == LOGS_PLAYER || this == LOGS_ENTRIES;
        }
    }

    private final Type type;
    private int page;
    private Inventory inventory;

    // Ids shown in the slots and the order they were built with.
    private List<UUID> slotIds = List.of();
    private List<UUID> order = List.of();

    // Slot -> action code, and per-slot codes.
    private Map<Integer, String> slotActions = Map.of();
    private List<String> slotCodes = List.of();

    // Log pages: the inspected player, the list filter, and the page/filter to return to.
    private UUID target;
    private String targetName = "";
    private String filter;
    private int backPage;
    private String backFilter;
    private int loadToken;

    // The log category currently shown.
    private LogCategory category = LogCategory.SENT;

    // The message category shown on MESSAGES.
    private MessageCategory messageCategory = MessageCategory.ALL;

    public GuiHolder(Type type, int page) {
        this.type = type;
        this.page = page;
    }

    public Type type() {
        return type;
    }

    public int page() {
        return page;
    }

    public void page(int page) {
        this.page = page;
    }

    public List<UUID> slotIds() {
        return slotIds;
    }

    public void slotIds(List<UUID> ids) {
        this.slotIds = List.copyOf(ids);
    }

    public List<UUID> order() {
        return order;
    }

    public void order(List<UUID> order) {
        this.order = List.copyOf(order);
    }

    public Map<Integer, String> slotActions() {
        return slotActions;
    }

    public void slotActions(Map<Integer, String> actions) {
        this.slotActions = Map.copyOf(actions);
    }

    public List<String> slotCodes() {
        return slotCodes;
    }

    public void slotCodes(List<String> codes) {
        this.slotCodes = List.copyOf(codes);
    }

    public UUID target() {
        return target;
    }

    public void target(UUID target) {
        this.target = target;
    }

    public String targetName() {
        return targetName;
    }

    public void targetName(String name) {
        this.targetName = name;
    }

    public String filter() {
        return filter;
    }

    public void filter(String filter) {
        this.filter = filter;
    }

    public int backPage() {
        return backPage;
    }

    public void backPage(int page) {
        this.backPage = page;
    }

    public String backFilter() {
        return backFilter;
    }

    public void backFilter(String filter) {
        this.backFilter = filter;
    }

    public LogCategory category() {
        return category;
    }

    public void category(LogCategory category) {
        this.category = category;
    }

    MessageCategory messageCategory() {
        return messageCategory;
    }

    void messageCategory(MessageCategory category) {
        this.messageCategory = category;
    }

    /** Issues the next load token so stale async results can be dropped. */
    public int nextToken() {
        return ++loadToken;
    }

    public int token() {
        return loadToken;
    }

    void inventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
