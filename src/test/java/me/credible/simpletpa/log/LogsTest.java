/*
 * Checks the request log end to end and piece by piece. Players' /tpa traffic must reach the
 * admin's Logs screens, and nothing may be written while logs are disabled. LogHistory.build must
 * settle each request's outcome, and LogStore.sweep must apply retention and the per-player cap.
 * The in-game test waits on log files and screens with tickUntil instead of fixed tick counts,
 * using logged to read a player's log file and rows and text to read the open screen as plain
 * strings.
 */
package me.credible.simpletpa.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import me.credible.simpletpa.PluginTest;
import me.credible.simpletpa.config.ConfigManager;
import me.credible.simpletpa.model.RequestType;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import paper.standin.StandInPlayer;

class LogsTest extends PluginTest {

    @Test
    void adminSeesEveryOutcomeInTheLogsScreens() throws Exception {
        // A one-second timeout lets the last request expire quickly, and no cooldown lets alice
        // send request after request.
        configure("request-timeout-seconds", 1, "cooldown-seconds", 0);
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = server.join("bob", server.world("world"), 20.5, 64, 20.5);
        alice.command("/tpa bob");
        bob.command("/tpaccept");
        // The 80 ticks let the accepted /tpa finish its warmup, so the teleports list later holds
        // one move to bob.
        server.tick(80);
        bob.command("/tpahere alice");
        alice.command("/tpdeny");
        alice.command("/tpa bob");
        alice.command("/tpacancel");
        alice.command("/tpa bob");
        // Four requests give four outcomes: accepted, denied (bob's /tpahere), cancelled, and the
        // last one left to expire. The wait ends once both players' logs mention EXPIRED.
        assertTrue(server.tickUntil(() -> logged(alice, "EXPIRED") && logged(bob, "EXPIRED"), 6000));

        StandInPlayer admin = server.join("admin");
        admin.op(true);
        admin.command("/tpaconfig");
        admin.click(17, ClickType.LEFT); // Logs
        // Slot 1 filling means both alice and bob are listed.
        assertTrue(server.tickUntil(() -> !text(admin, 1).isEmpty(), 5000));
        admin.click(52, ClickType.LEFT); // Search
        server.tick();
        // The lower-case name bob is expected to match the upper-case search, leaving bob in slot
        // 0 and slot 1 empty.
        admin.chat("BO");
        assertTrue(server.tickUntil(() -> admin.getOpenInventory() != null && text(admin, 0).startsWith("bob"),
                5000));
        assertEquals("", text(admin, 1));
        admin.click(53, ClickType.LEFT); // Clear search
        assertTrue(server.tickUntil(() -> !text(admin, 1).isEmpty(), 5000));
        // The two players may come in either order, so alice's slot is found by name. Slot 2 stays
        // empty because the admin, who made no requests, is not listed.
        int aliceSlot = text(admin, 0).startsWith("alice") ? 0 : 1;
        assertTrue(text(admin, 1 - aliceSlot).startsWith("bob"), text(admin, 1 - aliceSlot));
        assertEquals("", text(admin, 2));
        admin.click(aliceSlot, ClickType.LEFT);

        // Buttons 20, 22 and 24 open alice's sent, received and teleport lists. Sent rows run
        // newest first: the expired request, then the cancelled one, then the accepted one.
        List<String> sent = rows(admin, 20);
        assertEquals(3, sent.size(), sent.toString());
        assertTrue(sent.get(0).contains("Target: bob|Type: /tpa|Outcome: Expired"), sent.get(0));
        assertTrue(sent.get(1).contains("Type: /tpa|Outcome: Cancelled"), sent.get(1));
        assertTrue(sent.get(2).contains("Type: /tpa|Outcome: Accepted"), sent.get(2));
        List<String> received = rows(admin, 22);
        assertEquals(1, received.size(), received.toString());
        // bob's /tpahere, which alice denied, is her only received request.
        assertTrue(received.get(0).contains("Sender: bob|Type: /tpahere|Outcome: Denied"), received.get(0));
        List<String> teleports = rows(admin, 24);
        assertEquals(1, teleports.size(), teleports.toString());
        // Position shows block coordinates: bob's 20.5, 64, 20.5 floors to 20, 64, 20.
        assertTrue(teleports.get(0).contains("Destination: bob|World: world|Position: 20, 64, 20"),
                teleports.get(0));
    }

    @Test
    void nothingIsWrittenWhileLogsAreDisabled() throws Exception {
        configure("logs.enabled", false);
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = server.join("bob");
        alice.command("/tpa bob");
        bob.command("/tpdeny");
        restart(); // stopping flushes whatever the writer has queued
        // Not even the logs folder is created.
        assertFalse(data("logs").exists());
    }

    @Test
    void historyWorksOutEachRequestsOutcome() {
        UUID me = UUID.randomUUID(), o = UUID.randomUUID(), p = UUID.randomUUID(), q = UUID.randomUUID();
        long now = 1_000_000;
        LogEntry closed = entry(now - 3000, LogType.REQUEST_SENT, true, o);
        LogEntry young = entry(now - 500, LogType.REQUEST_SENT, true, o);
        LogEntry old = entry(now - 61_000, LogType.REQUEST_SENT, true, q);
        List<LogEntry> log = List.of(old, closed, young);
        // Times are milliseconds before now, and build gets 60 000 as its last argument. closed
        // has a newer request to the same player o, so it becomes UNKNOWN. old is 61 000 old, past
        // 60 000, so it is UNKNOWN too. Only young stays PENDING, and results come newest first.
        assertEquals(List.of(new HistoryRecord(young, RequestOutcome.PENDING),
                new HistoryRecord(closed, RequestOutcome.UNKNOWN), new HistoryRecord(old, RequestOutcome.UNKNOWN)),
                LogHistory.build(log, LogCategory.SENT, me, now, 60_000));

        // Crossed requests: p accepts mine after sending me one; q and I only ask each other.
        LogEntry mine = entry(now - 3000, LogType.REQUEST_SENT, true, p);
        LogEntry theirs = entry(now - 2000, LogType.REQUEST_SENT, false, p);
        LogEntry toQ = entry(now - 3000, LogType.REQUEST_SENT, true, q);
        LogEntry fromQ = entry(now - 2000, LogType.REQUEST_SENT, false, q);
        List<LogEntry> crossed = List.of(mine, toQ, theirs, fromQ, entry(now - 1000, LogType.ACCEPTED, false, p));
        // toQ and mine share a time, and toQ, later in the input list, comes first. The crossed
        // requests to and from q do not settle each other, so toQ stays PENDING.
        assertEquals(List.of(new HistoryRecord(toQ, RequestOutcome.PENDING),
                new HistoryRecord(mine, RequestOutcome.ACCEPTED)),
                LogHistory.build(crossed, LogCategory.SENT, me, now, 60_000));
        // p's ACCEPTED entry has actor false, meaning p accepted; it settled mine in the SENT
        // view, while theirs stays PENDING here.
        assertEquals(List.of(new HistoryRecord(fromQ, RequestOutcome.PENDING),
                new HistoryRecord(theirs, RequestOutcome.PENDING)),
                LogHistory.build(crossed, LogCategory.RECEIVED, me, now, 60_000));
    }

    @Test
    void sweepAppliesRetentionAndTheCapPerPlayer() throws Exception {
        configure("logs.retention-days", 1, "logs.max-entries-per-player", 50);
        ConfigManager config = new ConfigManager(plugin);
        config.load();
        Path logs = dir.toPath().resolve("store");
        LogStore store = new LogStore(logs, config, Logger.getLogger("LogsTest"));
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        long now = System.currentTimeMillis(), day = 86_400_000L;
        List<LogEvent> events = new ArrayList<>(List.of(event(a, now - 2 * day), event(b, now - 2 * day)));
        // Besides its two-day-old event, a gets 55 recent ones at now-55 through now-1; b has only
        // a two-day-old one.
        for (int i = 55; i > 0; i--) events.add(event(a, now - i));
        store.appendBatch(events);
        // Retention drops both two-day-old events, then the cap keeps a's 50 newest, now-50
        // through now-1. readAll lists them oldest first, and b's file is removed once nothing is
        // left.
        store.sweep();
        List<LogEntry> kept = store.readAll(a);
        assertEquals(50, kept.size());
        assertEquals(now - 50, kept.get(0).time());
        assertFalse(Files.exists(logs.resolve(b + ".log")));

        configure("logs.retention-days", 0);
        // Reloading the same ConfigManager the store holds makes the new retention apply to the
        // next sweep.
        config.load();
        store.appendBatch(List.of(event(b, now - 1000 * day)));
        store.sweep();
        // A retention of 0 keeps even an event 1000 days old.
        assertEquals(1, store.readAll(b).size());
    }

    private static LogEntry entry(long time, LogType type, boolean actor, UUID other) {
        // The actor flag picks the request type: TPA for the player's own requests and TPAHERE
        // otherwise. All location fields are left empty.
        return new LogEntry(time, type, actor, actor ? RequestType.TPA : RequestType.TPAHERE, other,
                null, null, 0, 0, 0, null);
    }

    /** A request the player logged to themselves (so it lands in their log only). */
    private static LogEvent event(UUID player, long time) {
        return new LogEvent(time, LogType.REQUEST_SENT, player, "p", player, "p", RequestType.TPA,
                null, null, 0, 0, 0);
    }

    private boolean logged(StandInPlayer player, String type) {
        try {
            // A missing or unreadable file counts as not yet logged, so tickUntil keeps polling.
            return Files.readString(data("logs/" + player.getUniqueId() + ".log").toPath()).contains(type);
        } catch (IOException e) {
            return false;
        }
    }

    /** Opens a list from the player's log menu and returns its rows, then goes back to the menu. */
    private List<String> rows(StandInPlayer admin, int button) {
        admin.click(button, ClickType.LEFT);
        // The list is drawn once slot 49 shows its page label. Rows are the filled slots from 0 up
        // to the first empty one, and slot 45 returns to the player's menu.
        assertTrue(server.tickUntil(() -> text(admin, 49).startsWith("Page"), 5000));
        List<String> rows = new ArrayList<>();
        for (int i = 0; !text(admin, i).isEmpty(); i++) rows.add(text(admin, i));
        admin.click(45, ClickType.LEFT);
        return rows;
    }

    /** An item of the open screen as "name|lore|lore..." ("" for an empty slot). */
    private static String text(StandInPlayer player, int slot) {
        ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot);
        if (item == null) return "";
        ItemMeta meta = item.getItemMeta();
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        StringBuilder s = new StringBuilder(plain.serialize(meta.displayName()));
        // Lore is optional, and each lore line is appended after a | separator.
        if (meta.lore() != null) meta.lore().forEach(line -> s.append('|').append(plain.serialize(line)));
        return s.toString();
    }
}
