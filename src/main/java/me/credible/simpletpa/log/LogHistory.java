package me.credible.simpletpa.log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Turns a player's log entries into one of their history lists, newest first.
 *
 * A request's outcome is the first ACCEPTED, DENIED, CANCELLED or EXPIRED line between the
 * same two players in the same direction after it and before their next request in that direction.
 * Without one the request is PENDING while younger than the timeout and not followed by a newer
 * request in that direction, otherwise UNKNOWN (a request also ends, without a log line, when a
 * player quits). The target logs ACCEPTED and DENIED, the sender CANCELLED and EXPIRED.
 */
public final class LogHistory {

    private LogHistory() {
    }

    /** {@code entries} are {@code player}'s own log, as {@link LogStore#readAll} returns it. */
    public static List<HistoryRecord> build(List<LogEntry> entries, LogCategory category, UUID player,
                                            long nowMillis, long timeoutMs) {
        List<LogEntry> sorted = new ArrayList<>(entries);
        sorted.sort(Comparator.comparingLong(LogEntry::time)); // stable: file order within a millisecond

        // Walk newest to oldest; per other player and direction (true: this player sent the request),
        // the earliest outcome seen since the last request in that direction.
        Map<Map.Entry<UUID, Boolean>, RequestOutcome> outcomes = new HashMap<>();
        // A newer request closes an older unanswered one.
        Set<Map.Entry<UUID, Boolean>> laterRequest = new HashSet<>();
        List<HistoryRecord> records = new ArrayList<>();
        for (int i = sorted.size() - 1; i >= 0; i--) {
            LogEntry e = sorted.get(i);
            switch (e.type()) {
                case ACCEPTED -> outcomes.put(Map.entry(e.other(), !e.actor()), RequestOutcome.ACCEPTED);
                case DENIED -> outcomes.put(Map.entry(e.other(), !e.actor()), RequestOutcome.DENIED);
                case CANCELLED -> outcomes.put(Map.entry(e.other(), e.actor()), RequestOutcome.CANCELLED);
                case EXPIRED -> outcomes.put(Map.entry(e.other(), e.actor()), RequestOutcome.EXPIRED);
                case REQUEST_SENT -> {
                    Map.Entry<UUID, Boolean> key = Map.entry(e.other(), e.actor());
                    RequestOutcome outcome = outcomes.remove(key);
                    boolean closed = !laterRequest.add(key);
                    boolean wanted = category == LogCategory.SENT ? e.actor()
                            : category == LogCategory.RECEIVED && !e.actor();
                    if (wanted) {
                        if (outcome == null) {
                            outcome = !closed && nowMillis - e.time() < timeoutMs
                                    ? RequestOutcome.PENDING : RequestOutcome.UNKNOWN;
                        }
                        records.add(new HistoryRecord(e, outcome));
                    }
                }
                case TELEPORTED -> {
                    if (category == LogCategory.TELEPORTS && e.actor()) {
                        records.add(new HistoryRecord(e, RequestOutcome.ACCEPTED));
                    }
                }
                case WARMUP_CANCELLED -> {
                }
            }
        }
        return records;
    }
}
