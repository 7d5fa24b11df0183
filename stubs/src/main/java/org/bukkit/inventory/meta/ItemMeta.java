// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

/** An item's name, lore and glint. */
public interface ItemMeta {

    void displayName(Component displayName);

    /** The custom name, or {@code null}. */
    Component displayName();

    void lore(List<? extends Component> lore);

    /** The lore lines, or {@code null}. */
    List<Component> lore();

    /** Forces the enchantment glint on or off ({@code null} = default). */
    void setEnchantmentGlintOverride(Boolean override);

    Boolean getEnchantmentGlintOverride();
}
