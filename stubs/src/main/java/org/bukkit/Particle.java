// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit;

import org.bukkit.inventory.ItemStack;

/** Particle types; each names the class of the data it takes ({@code Void} = none). */
public enum Particle {
    PORTAL,
    REVERSE_PORTAL,
    DUST(DustOptions.class),
    END_ROD,
    WITCH,
    FLAME,
    SOUL_FIRE_FLAME,
    HAPPY_VILLAGER,
    CLOUD,
    ENCHANT,
    ELECTRIC_SPARK,
    TOTEM_OF_UNDYING,
    HEART,
    NOTE,
    ITEM(ItemStack.class);

    private final Class<?> dataType;

    Particle() {
        this(Void.class);
    }

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    /** The data of {@link #DUST}: a color and a size. */
    public static class DustOptions {

        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
