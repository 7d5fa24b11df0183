/*
 * Exercises a player's /tpamenu screens: the receive toggle, the animation picker and the ignore
 * list, each checked through later /tpa or /tpahere results and chat replies. pick and
 * warmupParticles work together in the warmup test. The first stores a choice; the second runs one
 * /tpahere warmup, samples the traveler's particles after 20 ticks and ends the warmup by moving.
 */
package me.credible.simpletpa.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import me.credible.simpletpa.PluginTest;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

import paper.standin.StandInPlayer;

/** /tpamenu. Main: animation 10, requests 12, ignores 14. Picker: classic 10, spiral 11, none 22. */
class MenuTest extends PluginTest {

    private static final ClickType LEFT = ClickType.LEFT;

    /** Opens the animation picker of /tpamenu and clicks a slot. */
    private void pick(StandInPlayer player, int slot) {
        player.command("/tpamenu");
        player.click(10, LEFT);
        player.click(slot, LEFT);
    }

    /** Particles the traveler sees one second into a warmup; then moving cancels the warmup. */
    private Map<String, Integer> warmupParticles(StandInPlayer host, StandInPlayer traveler, double x) {
        host.command("/tpahere " + traveler.getName());
        traveler.command("/tpaccept");
        traveler.clearOutput();
        server.tick(20);
        Map<String, Integer> seen = traveler.particles();
        // Each call passes a new x (12, 14, 16 after bob's start at 10), so the traveler really
        // changes position every time.
        traveler.move(x, 64, x);
        return seen;
    }

    @Test
    void receiveToggleRefusesRequests() {
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = server.join("bob");
        bob.command("/tpamenu");
        // Slot 12 switches bob's receiving off, so the request that follows is refused with bob
        // named.
        bob.click(12, LEFT);
        alice.command("/tpa bob");
        assertEquals("[TPA] bob is not accepting teleport requests.", last(alice));
    }

    @Test
    void choosesAnimation() {
        StandInPlayer bob = server.join("bob");
        bob.perm("simpletpa.animation.spiral", true);
        pick(bob, 11);
        assertEquals("[TPA] Animation set to Spiral.", last(bob));
        bob.command("/tpamenu");
        bob.click(10, LEFT);
        Inventory picker = bob.getOpenInventory().getTopInventory();
        assertEquals(Boolean.TRUE, picker.getItem(11).getItemMeta().getEnchantmentGlintOverride());
        // assertNotEquals is used instead of assertFalse because the unchosen item may carry no
        // glint override at all (null).
        assertNotEquals(Boolean.TRUE, picker.getItem(10).getItemMeta().getEnchantmentGlintOverride());
    }

    @Test
    void ignoreFromListBlocksRequests() {
        StandInPlayer alice = server.join("alice");
        StandInPlayer bob = server.join("bob");
        bob.command("/tpamenu");
        bob.click(14, LEFT);
        bob.click(0, LEFT); // alice, the only other player
        assertEquals("[TPA] You are now ignoring requests from alice.", last(bob));
        alice.command("/tpa bob");
        // The ignored sender gets a generic refusal that does not say bob is ignoring them.
        assertEquals("[TPA] You cannot send requests to this player.", last(alice));
    }

    @Test
    void warmupAnimationFollowsChoicePermissionAndDefault() throws Exception {
        StandInPlayer host = server.join("host");
        host.op(true);
        StandInPlayer bob = server.join("bob", server.world("world"), 10, 64, 10);
        bob.perm("simpletpa.animation.spiral", true);
        pick(bob, 11); // spiral, then its permission goes: the default plays
        bob.perm("simpletpa.animation.spiral", false);
        Map<String, Integer> seen = warmupParticles(host, bob, 12);
        // Classic is expected to show PORTAL and spiral END_ROD; only PORTAL appears here, so the
        // default ran instead of the spiral.
        assertTrue(seen.containsKey("PORTAL") && !seen.containsKey("END_ROD"), seen.toString());

        pick(bob, 22); // none
        // An empty particle map means choosing none shows nothing during the warmup.
        assertEquals(Map.of(), warmupParticles(host, bob, 14));

        pick(bob, 10); // classic, the default, which then gets disabled
        configure("animations.classic.enabled", false);
        // With classic disabled in the config, choosing it yields no particles rather than some
        // other animation.
        assertEquals(Map.of(), warmupParticles(host, bob, 16));
    }
}
