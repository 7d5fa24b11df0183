// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.inventory;

/** Slots of items. */
public interface Inventory {

    /** Puts an item in a slot; {@code null} empties it. */
    void setItem(int index, ItemStack item);

    /** The item in a slot, or {@code null}. */
    ItemStack getItem(int index);

    /** Empties every slot. */
    void clear();

    int getSize();

    InventoryHolder getHolder();
}
