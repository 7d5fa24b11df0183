/*
 * Drives each player command end to end: players join a test server at set coordinates, type
 * commands, and each test checks the chat lines they get, where they stand afterwards and whether
 * a teleport ran. Time moves only through tick calls, so warmups are checked by ticking a fixed
 * count; 20 ticks make a second, so 80 ticks (4 s) clears the default 3 s warmup. Each test starts
 * on a fresh server and data folder from PluginTest, so no request, cooldown, toggle or ignore
 * carries over from another test. The extra message argument on many asserts prints the player's
 * whole chat when the assert fails.
 */
package me.credible.simpletpa.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.credible.simpletpa.PluginTest;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import paper.standin.StandInPlayer;

/** One test per player command, driven as players type them. */
class RequestCommandsTest extends PluginTest {

    /**
     * Places the player in world "world" at height 64 and the given x and z; tests use 20,20 and
     * -20,20 so each target stands apart from the others and a teleport shows as a change of
     * location.
     */
    private StandInPlayer at(String name, double x, double z) {
        return server.join(name, server.world("world"), x, 64, z);
    }

    /** The traveler asks to go to the target, who accepts: the traveler's 3 s warmup starts. */
    private static void startWarmup(StandInPlayer traveler, StandInPlayer target) {
        // Clearing the traveler's output first means the check below only sees this warmup's line;
        // several tests call this helper more than once on the same player, and an earlier line
        // would otherwise pass it.
        traveler.clearOutput();
        traveler.command("/tpa " + target.getName());
        // A nameless /tpaccept takes the target's newest pending request, so this accepts the /tpa
        // sent on the line above.
        target.command("/tpaccept");
        // Three seconds is the default warmup-seconds, so a test that changes that setting cannot
        // use this helper as written.
        assertTrue(got(traveler, "Teleporting in 3 seconds"), traveler.messages().toString());
    }

    @Test
    void tpaThenAcceptTeleportsSenderAfterWarmup() {
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = at("bob", 20, 20);
        alice.command("/tpa bob");
        // Sixty seconds is the default request timeout, which the sent message reports.
        assertTrue(got(alice, "Teleport request sent to bob. It expires in 60 seconds."), alice.messages().toString());
        assertTrue(got(bob, "alice wants to teleport to you."), bob.messages().toString());

        bob.command("/tpaccept");
        assertTrue(got(bob, "You accepted the request from alice."));
        assertTrue(got(alice, "bob accepted your request."));
        // Forty ticks is 2 s, still inside the 3 s warmup, so nothing may have moved alice yet;
        // the next 40 take the total to 4 s, past the end of the warmup.
        server.tick(40);
        assertTrue(alice.teleports().isEmpty(), "teleported before the warmup ended");
        server.tick(40);
        // Alice lands exactly on bob's location, not merely near it.
        assertEquals(bob.getLocation(), alice.getLocation());
        assertTrue(got(alice, "Teleported to bob."), alice.messages().toString());
        assertTrue(got(bob, "alice teleported to you."), bob.messages().toString());
    }

    @Test
    void tpahereThenAcceptTeleportsTarget() {
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = at("bob", 20, 20);
        alice.command("/tpahere bob");
        assertTrue(got(bob, "alice wants you to teleport to them."), bob.messages().toString());
        bob.command("/tpaccept");
        // With /tpahere the target is the one who travels, so after 80 ticks bob stands on alice
        // and alice's own teleport list stays empty.
        server.tick(80);
        assertEquals(alice.getLocation(), bob.getLocation());
        assertTrue(alice.teleports().isEmpty());
        assertTrue(got(bob, "Teleported to alice."), bob.messages().toString());
    }

    @Test
    void tpdenyWithNameDeniesThatSenderOnly() {
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = at("bob", 20, 20);
        StandInPlayer carol = at("carol", -20, 20);
        alice.command("/tpa bob");
        carol.command("/tpa bob"); // newest: what a /tpdeny without a name would pick

        // Carol's request is the newer one, so naming alice must pick alice's request over
        // carol's.
        bob.command("/tpdeny alice");
        assertTrue(got(bob, "You denied the request from alice."), bob.messages().toString());
        assertTrue(got(alice, "bob denied your request."));
        // Carol's request is left alone: she gets no line that mentions a denial.
        assertFalse(got(carol, "denied"));
        // Dave never joined, so the named lookup finds nothing and the reply names him.
        bob.command("/tpdeny dave");
        assertEquals("[TPA] You have no pending request from dave.", last(bob));

        // Alice's request ended with the deny, so accepting her by name finds nothing, though
        // carol's request still waits.
        bob.command("/tpaccept alice");
        assertEquals("[TPA] You have no pending requests.", last(bob));
        // The nameless accept now takes carol's request, the only one left.
        bob.command("/tpaccept");
        assertTrue(got(carol, "bob accepted your request."));
    }

    @Test
    void tpacancelWithdrawsRequestAndStartedWarmup() {
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = at("bob", 20, 20);
        StandInPlayer carol = at("carol", -20, 20);
        alice.command("/tpa bob");
        // A nameless /tpacancel withdraws the sender's request, here her only one, and both sides
        // are told.
        alice.command("/tpacancel");
        assertTrue(got(alice, "You cancelled your request to bob."), alice.messages().toString());
        assertTrue(got(bob, "alice cancelled their request."), bob.messages().toString());
        bob.command("/tpaccept");
        assertEquals("[TPA] You have no pending requests.", last(bob));

        // After this /tpahere is accepted, bob is the traveler, so his warmup starts and carol's
        // cancel must stop it.
        carol.command("/tpahere bob");
        bob.command("/tpaccept");
        assertTrue(got(bob, "Teleporting in 3 seconds"));
        carol.command("/tpacancel");
        assertTrue(got(bob, "Teleport cancelled: the request was withdrawn."), bob.messages().toString());
        assertTrue(got(carol, "You cancelled your request to bob."));
        // Ticking past the 3 s warmup shows the cancelled warmup never moved bob.
        server.tick(80);
        assertTrue(bob.teleports().isEmpty());
        // Carol has nothing left to cancel, so a second /tpacancel gets the empty reply.
        carol.command("/tpacancel");
        assertEquals("[TPA] You have no sent requests to cancel.", last(carol));
    }

    @Test
    void tpatoggleRefusesRequestsUnlessBypassed() {
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = at("bob", 20, 20);
        StandInPlayer carol = at("carol", -20, 20);
        // /tpatoggle flips the player's setting; the first use turns receiving off and the second,
        // further down, turns it back on.
        bob.command("/tpatoggle");
        assertEquals("[TPA] You will no longer receive teleport requests.", last(bob));
        alice.command("/tpa bob");
        assertEquals("[TPA] bob is not accepting teleport requests.", last(alice));
        // Bob gets no request line at all while toggled off.
        assertFalse(got(bob, "wants"));

        // The bypass permission lets carol's request through while bob is still toggled off.
        carol.perm("simpletpa.bypass.toggle", true);
        carol.command("/tpa bob");
        assertTrue(got(bob, "carol wants to teleport to you."));

        bob.command("/tpatoggle");
        assertEquals("[TPA] You will now receive teleport requests.", last(bob));
        alice.command("/tpa bob");
        assertTrue(got(bob, "alice wants to teleport to you."));
    }

    @Test
    void tpaignoreBlocksSenderUntilLifted() {
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = at("bob", 20, 20);
        // /tpaignore flips ignoring for one named sender; the second call lifts it.
        bob.command("/tpaignore alice");
        assertEquals("[TPA] You are now ignoring requests from alice.", last(bob));
        alice.command("/tpa bob");
        // The refusal alice gets does not say she is being ignored.
        assertEquals("[TPA] You cannot send requests to this player.", last(alice));

        bob.command("/tpaignore alice");
        assertEquals("[TPA] You are no longer ignoring alice.", last(bob));
        alice.command("/tpa bob");
        assertTrue(got(bob, "alice wants to teleport to you."), bob.messages().toString());
    }

    @Test
    void requestExpiresAfterTimeout() throws Exception {
        // configure writes the value and runs /tpareload, so the 1 s timeout applies to the
        // request sent below.
        configure("request-timeout-seconds", 1);
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = at("bob", 20, 20);
        // The start time is taken before the request is sent, so the elapsed time covers the whole
        // life of the request.
        long start = System.currentTimeMillis();
        alice.command("/tpa bob");
        // tickUntil keeps ticking until the condition holds or its 5000 limit runs out, and
        // returns whether the condition came true.
        assertTrue(server.tickUntil(() -> got(alice, "Your request to bob has expired."), 5000));
        // Expiry follows wall-clock time rather than ticks: at least 1000 ms must have passed
        // since the request was sent.
        assertTrue(System.currentTimeMillis() - start >= 1000, "expired early");
        assertTrue(got(bob, "The request from alice has expired."), bob.messages().toString());
        bob.command("/tpaccept");
        assertEquals("[TPA] You have no pending requests.", last(bob));
    }

    @Test
    void warmupCancelledByBlockMoveNotByMoveInsideBlock() {
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = at("bob", 20, 20);
        // Without the cooldown bypass the second /tpa in this test would be refused by the 30 s
        // cooldown.
        alice.perm("simpletpa.bypass.cooldown", true);
        startWarmup(alice, bob);
        // Moving to x 1.2 leaves the block alice joined in, which cancels the warmup.
        alice.move(1.2, 64, 0.5);
        assertEquals("[TPA] Teleport cancelled: you moved.", last(alice));
        server.tick(80);
        assertTrue(alice.teleports().isEmpty());

        startWarmup(alice, bob);
        // Alice stays at 1.2, 64, 0.5 after the first cancel; 1.9, 64.4, 0.1 floors to the same
        // block (1, 64, 0), so this move must not cancel the warmup.
        alice.move(1.9, 64.4, 0.1);
        server.tick(80);
        assertTrue(got(alice, "Teleported to bob."), alice.messages().toString());
    }

    @Test
    void warmupCancelledByDamageDeathTeleportAndQuit() {
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = at("bob", 20, 20);
        StandInPlayer carol = at("carol", -20, 20);
        alice.perm("simpletpa.bypass.cooldown", true);
        // Each cause below ends a fresh warmup with its own message; the cooldown bypass lets
        // startWarmup run again each time.
        startWarmup(alice, bob);
        alice.damage();
        assertEquals("[TPA] Teleport cancelled: you took damage.", last(alice));
        startWarmup(alice, bob);
        alice.die();
        assertEquals("[TPA] Teleport cancelled: you died.", last(alice));
        server.tick();
        startWarmup(alice, bob);
        // A teleport from outside during the warmup cancels it.
        alice.teleport(new Location(server.world("world"), 5, 64, 5));
        assertEquals("[TPA] Teleport cancelled: you were teleported elsewhere.", last(alice));
        startWarmup(alice, bob);
        // The other player quitting cancels the traveler's warmup toward them.
        bob.quit();
        assertEquals("[TPA] Teleport cancelled: the other player went offline.", last(alice));

        // Quitting ends the requests sent by and to the player, and their warmup, for good.
        carol.command("/tpahere alice");
        // Alice sends a request the other way too, so a request sent by carol and one sent to her
        // both wait when she quits.
        alice.command("/tpa carol");
        carol.quit();
        // Carol rejoins under the same name; neither request from before the quit may come back
        // for either player.
        carol = at("carol", -20, 20);
        alice.command("/tpaccept");
        assertEquals("[TPA] You have no pending requests.", last(alice));
        carol.command("/tpaccept");
        assertEquals("[TPA] You have no pending requests.", last(carol));
        startWarmup(alice, carol);
        // Alice quits during her warmup toward carol and rejoins as a new player, who needs the
        // cooldown bypass again.
        alice.quit();
        alice = server.join("alice");
        alice.perm("simpletpa.bypass.cooldown", true);
        // Ticking past the old warmup shows it did not carry over to the rejoined alice.
        server.tick(80);
        assertTrue(alice.teleports().isEmpty(), "a warmup went on");
        startWarmup(alice, carol); // not refused as busy: nothing is left of the old warmup
    }

    @Test
    void tabCompletesPlayersAndPendingSenders() {
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = at("bob", 20, 20);
        // Only carol's request to bob is pending here, and alice's completions for /tpa list the
        // other online players without alice herself.
        at("carol", -20, 20).command("/tpa bob");
        assertEquals(List.of("bob", "carol"), alice.tab("/tpa "));
        // An upper-case prefix still matches carol, so matching ignores case.
        assertEquals(List.of("carol"), alice.tab("/tpa C"));
        // /tpaccept completes only names of pending senders, and alice has none.
        assertEquals(List.of(), alice.tab("/tpaccept "));
        alice.command("/tpa bob");
        // Alice is listed before carol although carol's request came first.
        assertEquals(List.of("alice", "carol"), bob.tab("/tpaccept "));
        assertEquals(List.of("alice"), bob.tab("/tpaccept a"));
    }
}
