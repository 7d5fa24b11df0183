/*
 * Drives the /tpaconfig admin panel through a joined operator's commands, inventory clicks and
 * chat lines, then checks the chat replies and the config.yml in the plugin's data folder. Slot
 * numbers follow the class comment, and most chat edits start from editPrefix, which leaves the
 * prefix edit waiting for a chat line. While an edit runs, the tests expect chat to return false
 * because the line is swallowed; once the edit has ended, they expect true.
 */
package me.credible.simpletpa.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.credible.simpletpa.PluginTest;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

import paper.standin.StandInPlayer;

/** /tpaconfig. Main: settings 9, messages 11, languages 15. Settings: cancel-on-move 10, prefix 30. */
class AdminPanelTest extends PluginTest {

    private static final ClickType LEFT = ClickType.LEFT;

    /**
     * Operator status is what lets this player open the panel; needsGuiPermission later revokes
     * simpletpa.gui explicitly.
     */
    private StandInPlayer admin() {
        StandInPlayer admin = server.join("admin");
        admin.op(true);
        return admin;
    }

    /** Opens the settings and starts the chat edit of the prefix. */
    private void editPrefix(StandInPlayer admin) {
        admin.command("/tpaconfig");
        admin.click(9, LEFT);
        admin.click(30, LEFT);
        // The tick runs anything the click scheduled before the caller types.
        server.tick();
    }

    @Test
    void toggleReachesConfigFile() {
        StandInPlayer admin = admin();
        admin.command("/tpaconfig");
        admin.click(9, LEFT);
        admin.click(10, LEFT);
        // The default of true makes the assertion pass only if the key was written and holds
        // false, so the click on slot 10 must have flipped it.
        assertFalse(YamlConfiguration.loadConfiguration(data("config.yml")).getBoolean("cancel-on-move", true));
    }

    @Test
    void messageEditedOverTwoChatLinesIsSent() {
        StandInPlayer admin = admin();
        server.join("bob");
        admin.command("/tpaconfig");
        admin.click(11, LEFT);
        admin.click(11, LEFT); // requests category
        Inventory page = admin.getOpenInventory().getTopInventory();
        int slot = 0;
        // Scans the page from slot 0 until an item's plain display name is request-sent-tpa;
        // clicking that item starts the chat edit of that message.
        while (!PlainTextComponentSerializer.plainText().serialize(page.getItem(slot).getItemMeta().displayName())
                .equals("request-sent-tpa")) slot++;
        admin.click(slot, LEFT);
        server.tick();
        // The trailing backslash (one character in the Java literal) asks for another line. "Asked
        // <hl><target></hl> " and "nicely" therefore join into one value, which /tpa bob renders
        // as "Asked bob nicely" after the prefix.
        assertFalse(admin.chat("Asked <hl><target></hl> \\"));
        server.tick();
        assertFalse(admin.chat("nicely"));
        server.tick();
        admin.command("/tpa bob");
        assertEquals("[TPA] Asked bob nicely", last(admin));
    }

    @Test
    void languageSwitch() {
        StandInPlayer admin = admin();
        admin.command("/tpaconfig");
        admin.click(15, LEFT);
        admin.click(1, LEFT); // en, it
        assertEquals("[TPA] Lingua impostata su Italiano.", last(admin));
        // The refusal for an unknown name also comes in Italian, so the switch covers later
        // messages as well as the confirmation.
        admin.command("/tpa nobody");
        assertEquals("[TPA] Giocatore nobody non trovato.", last(admin));
    }

    @Test
    void needsGuiPermission() {
        StandInPlayer bob = server.join("bob");
        bob.command("/tpaconfig");
        // bob has neither operator status nor the panel permission, so he gets a refusal
        // containing "permission" and no panel opens.
        assertTrue(got(bob, "permission"), bob.messages().toString());
        assertNull(bob.getOpenInventory());

        StandInPlayer admin = admin();
        editPrefix(admin);
        admin.command("/tpaconfig"); // panel open and an edit running, then the permission goes
        admin.perm("simpletpa.gui", false);
        admin.click(9, LEFT);
        server.tick();
        assertEquals("[TPA] You don't have permission to do that.", last(admin));
        assertNull(admin.getOpenInventory());
        admin.clearOutput();
        // The edit that began before the permission was revoked still swallows the line, but the
        // value is refused and the prefix in config.yml stays unchanged.
        assertFalse(admin.chat("<red>x"));
        server.tick();
        assertEquals("[TPA] You don't have permission to do that.", last(admin));
        assertNotEquals("<red>x", YamlConfiguration.loadConfiguration(data("config.yml")).getString("prefix"));
    }

    @Test
    void chatEditEmptyTooLongTimeoutAndCancel() {
        StandInPlayer admin = admin();
        editPrefix(admin);
        // A line of only spaces counts as empty, and the edit stays open, which is why /tpaconfig
        // cancel below still has something to end.
        assertFalse(admin.chat("   "));
        server.tick();
        assertEquals("[TPA] The value cannot be empty. Try again.", last(admin));
        admin.command("/tpaconfig cancel"); // still editing: cancel ends it
        assertEquals("[TPA] Editing cancelled.", last(admin));
        assertTrue(admin.chat("hi"));

        editPrefix(admin);
        // 4100 characters plus the continuation backslash pass the 4096 limit, so the edit ends at
        // once instead of waiting for the next line.
        assertFalse(admin.chat("a".repeat(4100) + "\\"));
        server.tick();
        assertEquals("[TPA] Too long (max 4096 characters). Editing cancelled.", last(admin));
        assertTrue(admin.chat("hi"));

        editPrefix(admin);
        // editPrefix already ticked once, so the edit is still running 2301 ticks after the click
        // and has timed out by 2401.
        server.tick(2300);
        assertFalse(got(admin, "timed out"));
        server.tick(100);
        assertEquals("[TPA] Editing timed out.", last(admin));
        assertTrue(admin.chat("hi"));
    }
}
