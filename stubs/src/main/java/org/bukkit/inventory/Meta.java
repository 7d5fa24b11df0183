// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.inventory;

import java.util.List;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** The item meta behind {@link ItemStack}; player heads get the {@link SkullMeta} kind. */
class Meta implements ItemMeta {

    private Component displayName;
    private List<Component> lore;
    private Boolean glint;

    static Meta of(Material type) {
        // Only player heads get a special meta kind here, whereas Bukkit also gives other
        // materials their own kinds, such as leather armour or potions.
        return type == Material.PLAYER_HEAD ? new Skull() : new Meta();
    }

    Meta copy() {
        Meta copy = this instanceof Skull s ? new Skull(s.profile) : new Meta();
        copy.displayName = displayName;
        copy.lore = lore;
        copy.glint = glint;
        return copy;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    @Override
    public List<Component> lore() {
        return lore;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        this.glint = override;
    }

    @Override
    public Boolean getEnchantmentGlintOverride() {
        return glint;
    }

    /** A player head's meta. */
    static final class Skull extends Meta implements SkullMeta {

        private PlayerProfile profile;

        Skull() {
        }

        Skull(PlayerProfile profile) {
            this.profile = profile;
        }

        @Override
        public void setPlayerProfile(PlayerProfile profile) {
            this.profile = profile;
        }
    }
}
