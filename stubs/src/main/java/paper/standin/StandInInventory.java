// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** A chest-like inventory made by createInventory: slots, a holder and a title. */
public final class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    StandInInventory(InventoryHolder holder, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size must be a multiple of 9 between 9 and 54, got " + size);
        }
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    /**
     * Bukkit's Inventory has no title accessor; there the title belongs to the InventoryView of an
     * opened inventory.
     */
    public Component title() {
        return title;
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public synchronized void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
