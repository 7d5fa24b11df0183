/*
 * Sorts message keys into label-bearing categories by prefix. of checks its rules in a fixed order
 * and returns the first that fits, so a key that would fit several groups lands in the earliest
 * one. matches lets ALL act as an unfiltered choice.
 */
package me.credible.simpletpa.gui;

/**
 * Categories that group the message keys. Detection is based on the key prefix.
 */
enum MessageCategory {
    /**
     * of never returns ALL; it only serves as the "show everything" choice through matches.
     */
    ALL("gui-cat-all"),
    REQUESTS("gui-cat-requests"),
    TELEPORT("gui-cat-teleport"),
    COMMANDS("gui-cat-commands"),
    GUI_PLAYER("gui-cat-player"),
    GUI_ADMIN("gui-cat-admin"),
    GUI_LOGS("gui-cat-logs"),
    OTHER("gui-cat-other");

    private final String labelKey;

    MessageCategory(String labelKey) {
        this.labelKey = labelKey;
    }

    /** The message key holding this category's label. */
    String labelKey() {
        return labelKey;
    }

    /** Whether {@code key} belongs to this category ({@link #ALL} matches everything). */
    boolean matches(String key) {
        return this == ALL || of(key) == this;
    }

    /**
     * Order decides overlaps. "gui-logs-back" hits GUI_LOGS before the general "gui-" rule, and
     * "no-pending-x" becomes REQUESTS before COMMANDS' "no-". "cooldown" and "reload" carry no
     * dash, so any key beginning with those words matches. Keys fitting no rule fall to OTHER.
     */
    static MessageCategory of(String key) {
        if (key.startsWith("gui-logs-")) return GUI_LOGS;
        if (key.startsWith("gui-player-") || key.startsWith("gui-animation-")
                || key.equals("gui-preview") || key.equals("gui-server-disabled")) return GUI_PLAYER;
        if (key.startsWith("gui-")) return GUI_ADMIN;
        if (startsWithAny(key, "request-", "pending-", "no-pending-", "no-sent-")) return REQUESTS;
        if (startsWithAny(key, "teleport-", "warmup-", "cooldown", "cross-")) return TELEPORT;
        if (startsWithAny(key, "usage-", "no-", "cannot-", "toggle-", "ignore-", "reload",
                "language-", "player-", "target-")) return COMMANDS;
        return OTHER;
    }

    private static boolean startsWithAny(String key, String... prefixes) {
        for (String p : prefixes) {
            if (key.startsWith(p)) return true;
        }
        return false;
    }
}
