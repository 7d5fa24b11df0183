package me.credible.simpletpa.log;

/** One row of a history list: the entry and the outcome of its request. */
public record HistoryRecord(LogEntry entry, RequestOutcome outcome) {
}
