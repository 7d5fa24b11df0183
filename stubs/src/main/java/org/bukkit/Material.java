// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit;

/**
 * Block and item types. Each carries the stand-in's block data: the top of its collision box
 * (0 = none: passable and not solid) and whether it is a liquid. Items that are never placed have
 * no collision box.
 */
public enum Material {
    /**
     * This stub has far fewer types than Bukkit's Material; solid, passable and liquid here follow
     * only the fixed values below.
     */
    AIR,
    ARROW,
    BARRIER(1),
    BEDROCK(1),
    BLAZE_POWDER,
    BOOK,
    BOOKSHELF(1),
    CACTUS(0.9375),
    CAMPFIRE(0.4375),
    CAULDRON(1),
    CLOCK,
    COBWEB,
    COMPARATOR(0.125),
    COMPASS,
    DIRT(1),
    ENDER_EYE,
    ENDER_PEARL,
    END_GATEWAY,
    END_PORTAL,
    FEATHER,
    FIRE,
    FIREWORK_ROCKET,
    GLOWSTONE_DUST,
    GOLD_NUGGET,
    GRASS_BLOCK(1),
    GRAY_DYE,
    GRAY_STAINED_GLASS_PANE(1),
    HEART_OF_THE_SEA,
    HOPPER(1),
    ICE(1),
    LAVA(0, true),
    LAVA_CAULDRON(1),
    LEAD,
    LIGHT_GRAY_DYE,
    LIGHT_GRAY_WOOL(1),
    LIME_DYE,
    LIME_WOOL(1),
    MAGMA_BLOCK(1),
    MAP,
    NAME_TAG,
    NETHER_PORTAL,
    OAK_SIGN,
    OAK_SLAB(0.5),
    ORANGE_WOOL(1),
    PAINTING,
    PAPER,
    PLAYER_HEAD,
    POINTED_DRIPSTONE(1),
    POWDER_SNOW,
    POWDER_SNOW_CAULDRON(1),
    RED_DYE,
    RED_WOOL(1),
    REPEATER(0.125),
    SHORT_GRASS,
    SOUL_CAMPFIRE(0.4375),
    SOUL_FIRE,
    SPECTRAL_ARROW,
    STONE(1),
    SWEET_BERRY_BUSH,
    TWISTING_VINES,
    VINE,
    WATER(0, true),
    WITHER_ROSE,
    WRITABLE_BOOK,
    YELLOW_DYE;

    private final double collisionHeight;
    private final boolean liquid;

    Material() {
        this(0);
    }

    Material(double collisionHeight) {
        this(collisionHeight, false);
    }

    Material(double collisionHeight, boolean liquid) {
        this.collisionHeight = collisionHeight;
        this.liquid = liquid;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /** Whether the block stops movement (it has a collision box). */
    public boolean isSolid() {
        return collisionHeight > 0;
    }

    public boolean isLiquid() {
        return liquid;
    }

    /** Whether a player can walk through the block (no collision box). */
    public boolean isPassable() {
        return collisionHeight == 0;
    }

    /** Top of the collision box within the block, 0 when there is none. */
    public double collisionHeight() {
        return collisionHeight;
    }
}
