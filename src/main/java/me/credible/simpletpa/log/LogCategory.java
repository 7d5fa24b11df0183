package me.credible.simpletpa.log;

/** The history lists of one player: requests they sent, requests sent to them, their teleports. */
public enum LogCategory {
    SENT,
    RECEIVED,
    TELEPORTS
}
