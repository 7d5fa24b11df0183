// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

/** Game objects looked up by key. */
public interface Registry<T> {

    /** The sounds the stand-in knows. */
    Registry<Sound> SOUNDS = byKey(List.of(
            "minecraft:entity.experience_orb.pickup",
            "minecraft:block.note_block.pling",
            "minecraft:block.note_block.hat",
            "minecraft:block.note_block.bass",
            "minecraft:entity.enderman.teleport",
            "minecraft:entity.villager.no",
            "minecraft:ui.button.click",
            "minecraft:entity.player.levelup"), Sound::new);

    /** Every {@link Particle}, keyed {@code minecraft:<name in lower case>}. */
    Registry<Particle> PARTICLE_TYPE = byKey(Stream.of(Particle.values())
                    .map(p -> "minecraft:" + p.name().toLowerCase(Locale.ROOT)).toList(),
            key -> Particle.valueOf(key.value().toUpperCase(Locale.ROOT)));

    /** The entry for a key, or {@code null}. */
    T get(NamespacedKey key);

    private static <T> Registry<T> byKey(List<String> keys, Function<NamespacedKey, T> entry) {
        Map<NamespacedKey, T> map = new HashMap<>();
        for (String k : keys) {
            NamespacedKey key = NamespacedKey.fromString(k);
            map.put(key, entry.apply(key));
        }
        return Map.copyOf(map)::get;
    }
}
