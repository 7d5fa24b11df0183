package me.credible.simpletpa.log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import me.credible.simpletpa.config.ConfigManager;
import me.credible.simpletpa.model.RequestType;

/**
 * The log files: one per player ({@code <uuid>.log} in {@code dir}), one line per event, oldest
 * first. An event is written into the log of both players it names, each line from that file
 * owner's side. A line holds 12 tab-separated fields:
 * <pre>time  type  side  requestType  other  world  x  y  z  detail  ownerName  otherName</pre>
 * {@code time} is epoch ms, {@code side} is {@code A} when the owner was the actor and {@code O}
 * when they were the other player, {@code other} the other player's UUID. An empty field means
 * none (null).
 *
 * Writes and the sweep run on the logger's writer thread only; reads may run at the same time on
 * pool threads, which is why the sweep replaces a file in one move.
 */
public final class LogStore {

    private static final String SUFFIX = ".log";
    private static final int FIELDS = 12;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** A parsed line plus the owner's name it holds. */
    private record Line(LogEntry entry, String ownerName) {
    }

    private final Path dir;
    private final ConfigManager config;
    private final Logger logger;

    public LogStore(Path dir, ConfigManager config, Logger logger) {
        this.dir = dir;
        this.config = config;
        this.logger = logger;
    }

    /** Appends every event to the log of its actor and of its other player. */
    public void appendBatch(List<LogEvent> batch) throws IOException {
        Map<UUID, StringBuilder> text = new LinkedHashMap<>();
        for (LogEvent e : batch) {
            text.computeIfAbsent(e.actor(), k -> new StringBuilder()).append(format(e, true)).append('\n');
            if (e.other() != null && !e.other().equals(e.actor())) {
                text.computeIfAbsent(e.other(), k -> new StringBuilder()).append(format(e, false)).append('\n');
            }
        }
        Files.createDirectories(dir);
        for (Map.Entry<UUID, StringBuilder> file : text.entrySet()) {
            Files.writeString(file(file.getKey()), file.getValue(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    /** The player's entries in file order; empty when they have no log. */
    public List<LogEntry> readAll(UUID player) throws IOException {
        List<LogEntry> entries = new ArrayList<>();
        for (Line line : read(file(player))) {
            entries.add(line.entry());
        }
        return entries;
    }

    /** Every player with a log, newest activity first, with the latest name their log holds. */
    public List<PlayerRef> readPlayers() throws IOException {
        List<PlayerRef> players = new ArrayList<>();
        for (Path path : files()) {
            UUID id = owner(path);
            if (id == null) continue;
            Line latest = null;
            for (Line line : read(path)) {
                if (latest == null || line.entry().time() >= latest.entry().time()) latest = line;
            }
            if (latest == null) continue;
            String name = latest.ownerName() != null ? latest.ownerName() : id.toString();
            players.add(new PlayerRef(id, name, latest.entry().time()));
        }
        players.sort(Comparator.comparingLong(PlayerRef::lastMillis).reversed());
        return players;
    }

    /**
     * Drops entries older than the retention time (0 days keeps them all) and unreadable lines,
     * keeps each player's newest {@code logsMaxEntries()} and deletes logs left empty.
     */
    public void sweep() throws IOException {
        int days = config.logsRetentionDays();
        long cutoff = days > 0 ? System.currentTimeMillis() - days * DAY_MS : Long.MIN_VALUE;
        int max = config.logsMaxEntries();
        int removed = 0;
        for (Path path : files()) {
            List<String> lines;
            try {
                lines = Files.readAllLines(path, StandardCharsets.UTF_8);
            } catch (NoSuchFileException e) {
                continue;
            }
            List<String> kept = new ArrayList<>();
            for (String line : lines) {
                Line parsed = parse(line);
                if (parsed != null && parsed.entry().time() >= cutoff) kept.add(line);
            }
            if (kept.size() > max) kept = kept.subList(kept.size() - max, kept.size());
            if (kept.size() == lines.size()) continue;
            removed += lines.size() - kept.size();
            if (kept.isEmpty()) {
                Files.deleteIfExists(path);
                continue;
            }
            Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
            Files.write(tmp, kept, StandardCharsets.UTF_8);
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        if (removed > 0) logger.info("TPA log cleanup removed " + removed + " entries.");
    }

    private Path file(UUID player) {
        return dir.resolve(player + SUFFIX);
    }

    private List<Path> files() throws IOException {
        List<Path> files = new ArrayList<>();
        if (!Files.isDirectory(dir)) return files;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*" + SUFFIX)) {
            stream.forEach(files::add);
        }
        return files;
    }

    private static UUID owner(Path path) {
        String name = path.getFileName().toString();
        try {
            return UUID.fromString(name.substring(0, name.length() - SUFFIX.length()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static List<Line> read(Path path) throws IOException {
        List<String> lines;
        try {
            lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        } catch (NoSuchFileException e) {
            return List.of();
        }
        List<Line> parsed = new ArrayList<>();
        for (String line : lines) {
            Line l = parse(line);
            if (l != null) parsed.add(l);
        }
        return parsed;
    }

    // --- line format ---

    private static String format(LogEvent e, boolean actorSide) {
        return String.join("\t",
                String.valueOf(e.time()),
                e.type().name(),
                actorSide ? "A" : "O",
                e.requestType() == null ? "" : e.requestType().name(),
                String.valueOf(actorSide ? e.other() : e.actor()),
                field(e.world()),
                String.valueOf(e.x()),
                String.valueOf(e.y()),
                String.valueOf(e.z()),
                field(e.detail()),
                field(actorSide ? e.actorName() : e.otherName()),
                field(actorSide ? e.otherName() : e.actorName()));
    }

    /** The parsed line, or null when it cannot be read. */
    private static Line parse(String line) {
        String[] f = line.split("\t", -1);
        if (f.length != FIELDS) return null;
        try {
            boolean actor = switch (f[2]) {
                case "A" -> true;
                case "O" -> false;
                default -> throw new IllegalArgumentException(f[2]);
            };
            LogEntry entry = new LogEntry(
                    Long.parseLong(f[0]),
                    LogType.valueOf(f[1]),
                    actor,
                    f[3].isEmpty() ? null : RequestType.valueOf(f[3]),
                    UUID.fromString(f[4]),
                    text(f[11]),
                    text(f[5]),
                    Integer.parseInt(f[6]),
                    Integer.parseInt(f[7]),
                    Integer.parseInt(f[8]),
                    text(f[9]));
            return new Line(entry, text(f[10]));
        } catch (IllegalArgumentException e) { // also NumberFormatException
            return null;
        }
    }

    /** A text field: empty for none. */
    private static String field(String s) {
        return s == null ? "" : s;
    }

    private static String text(String s) {
        return s.isEmpty() ? null : s;
    }
}
