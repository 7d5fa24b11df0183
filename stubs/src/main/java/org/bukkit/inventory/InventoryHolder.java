// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.inventory;

/** What owns an inventory (a plugin's GUI state, for instance). */
public interface InventoryHolder {

    Inventory getInventory();
}
