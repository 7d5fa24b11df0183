/*
 * Checks the refusals a /tpa meets before anything is sent: the sender's cooldown, the cross-world
 * rule and bad arguments, with a bypass permission for the first two. Each refusal is read from
 * the sender's last chat line and, where it matters, from the target receiving no request.
 */
package me.credible.simpletpa.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.credible.simpletpa.PluginTest;

import org.junit.jupiter.api.Test;

import paper.standin.StandInPlayer;

/** The rules a request must pass before it is sent. */
class RequestRulesTest extends PluginTest {

    @Test
    void secondRequestWithinCooldownRefusedUnlessBypassed() {
        StandInPlayer alice = server.join("alice");
        server.join("bob", server.world("world"), 20, 64, 20);
        StandInPlayer carol = server.join("carol", server.world("world"), -20, 64, 20);
        alice.command("/tpa bob");
        // The first request started alice's 30 s cooldown, so a request to a different target
        // right after is still refused.
        alice.command("/tpa carol");
        assertEquals("[TPA] Please wait 30 seconds before sending another request.", last(alice));
        assertFalse(got(carol, "wants"));

        alice.perm("simpletpa.bypass.cooldown", true);
        // With the bypass the same request goes through at once, without waiting out the cooldown.
        alice.command("/tpa carol");
        assertTrue(got(carol, "alice wants to teleport to you."), carol.messages().toString());
    }

    @Test
    void crossWorldRefusedUnlessBypassed() throws Exception {
        // configure reloads the config, so the rule is in force before anyone joins.
        configure("allow-cross-world", false);
        StandInPlayer alice = server.join("alice");
        StandInPlayer nick = server.join("nick", server.world("world_nether"), 10, 64, 10);
        alice.command("/tpa nick");
        assertEquals("[TPA] Teleporting between worlds is not allowed.", last(alice));

        alice.perm("simpletpa.bypass.world", true);
        // With the bypass the request goes through, and after 80 ticks alice stands on nick's
        // location in the nether world.
        alice.command("/tpa nick");
        nick.command("/tpaccept");
        server.tick(80);
        assertEquals(nick.getLocation(), alice.getLocation());
        assertTrue(got(alice, "Teleported to nick."), alice.messages().toString());
    }

    @Test
    void tpaAnswersUsageUnknownPlayerAndSelf() {
        StandInPlayer alice = server.join("alice");
        // A bare /tpa, an unknown name and the sender's own name each get their own reply.
        alice.command("/tpa");
        assertEquals("[TPA] Usage: /tpa [player]", last(alice));
        alice.command("/tpa nobody");
        assertEquals("[TPA] Player nobody not found.", last(alice));
        alice.command("/tpa alice");
        assertEquals("[TPA] You cannot do that to yourself.", last(alice));
    }
}
