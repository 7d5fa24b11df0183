// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

/** A player head's meta: whose head it shows. */
public interface SkullMeta extends ItemMeta {

    void setPlayerProfile(PlayerProfile profile);
}
