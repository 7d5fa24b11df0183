package me.credible.simpletpa.log;

import java.util.List;

/** One page of a history list; {@code page} is 0-based, {@code total} counts all records. */
public record HistoryPage(List<HistoryRecord> records, int page, int pages, int total) {
}
