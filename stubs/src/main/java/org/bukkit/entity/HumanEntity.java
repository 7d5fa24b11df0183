// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** An entity that can open inventories. */
public interface HumanEntity extends Entity {

    /** Opens an inventory (closing the open one) and returns its view. */
    InventoryView openInventory(Inventory inventory);

    /** The open inventory view, or {@code null} when none is open. */
    InventoryView getOpenInventory();

    void closeInventory();
}
