package me.credible.simpletpa.log;

/** What a log line records. */
public enum LogType {
    REQUEST_SENT,
    ACCEPTED,
    DENIED,
    CANCELLED,
    EXPIRED,
    WARMUP_CANCELLED,
    TELEPORTED
}
