package me.credible.simpletpa.log;

/** How a logged request ended, as worked out by {@link LogHistory}. */
public enum RequestOutcome {
    ACCEPTED,
    DENIED,
    CANCELLED,
    EXPIRED,
    PENDING,
    UNKNOWN
}
