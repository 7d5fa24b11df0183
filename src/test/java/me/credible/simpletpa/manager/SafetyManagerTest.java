/*
 * Tests SafetyManager.findSafe on hand-placed blocks, then the whole /tpa flow toward a player
 * standing where no safe spot is found. A freshly loaded ConfigManager is built first because
 * SafetyManager is constructed from it.
 */
package me.credible.simpletpa.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import me.credible.simpletpa.PluginTest;
import me.credible.simpletpa.config.ConfigManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import paper.standin.StandInPlayer;
import paper.standin.StandInWorld;

class SafetyManagerTest extends PluginTest {

    @Test
    void findsTheNearestSafeSpotOrNone() {
        ConfigManager config = new ConfigManager(plugin);
        config.load();
        SafetyManager safety = new SafetyManager(config);
        StandInWorld world = server.world("world");

        world.setBlock(0, 64, 0, Material.LAVA); // lava at the feet: a neighbouring block instead
        // The result stays at y 64 and sits one block away in x or z, a Manhattan distance of 1
        // from the lava.
        Location near = safety.findSafe(new Location(world, 0.5, 64, 0.5)).orElseThrow();
        assertEquals(64, near.getBlockY(), near.toString());
        assertEquals(1, Math.abs(near.getBlockX()) + Math.abs(near.getBlockZ()), near.toString());

        world.setBlock(10, 64, 10, Material.OAK_SLAB); // standing on the slab's top is safe as it is
        // The slab's collision top is 0.5, so y 64.5 is its surface, and findSafe returns an equal
        // location unchanged.
        Location slab = new Location(world, 10.5, 64.5, 10.5);
        assertEquals(slab, safety.findSafe(slab).orElseThrow());
    }

    @Test
    void tpaToAnUnsafeSpotIsRefusedToBoth() {
        StandInPlayer alice = server.join("alice");
        // bob stands at y 100, where this test places no blocks, so the teleport is refused once
        // the warmup ends.
        StandInPlayer bob = server.join("bob", server.world("world"), 20.5, 100, 20.5);
        alice.command("/tpa bob");
        bob.command("/tpaccept");
        server.tick(80);
        assertTrue(got(alice, "No safe spot near bob, teleport cancelled."), alice.messages().toString());
        assertTrue(got(bob, "No safe spot near you, so alice was not teleported."), bob.messages().toString());
        // alice records no teleport at all.
        assertTrue(alice.teleports().isEmpty(), alice.teleports().toString());
    }
}
