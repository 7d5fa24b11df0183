// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;

/** An inventory as a player has it open. */
public interface InventoryView {

    Inventory getTopInventory();

    HumanEntity getPlayer();

    Component title();
}
