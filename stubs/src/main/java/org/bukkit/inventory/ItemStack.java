// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** An item with its meta (name, lore, ...). */
public class ItemStack {

    private final Material type;
    private Meta meta;

    public ItemStack(Material type) {
        this.type = type;
        this.meta = Meta.of(type);
    }

    public Material getType() {
        return type;
    }

    /** A copy of the item's meta; a {@code SkullMeta} for player heads. */
    public ItemMeta getItemMeta() {
        return meta.copy();
    }

    /** Replaces the meta with a copy of {@code meta} ({@code null} clears it). */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? Meta.of(type) : ((Meta) meta).copy();
        return true;
    }
}
