/*
 * Runs a task on the thread owning an entity's region: inline when the caller already owns it,
 * otherwise queued on the entity's scheduler one tick ahead, with an optional callback if the
 * entity is removed.
 */
package me.credible.simpletpa.util;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;

public final class Scheduling {

    private Scheduling() {
    }

    public static void run(Plugin plugin, Entity entity, Runnable task) {
        run(plugin, entity, task, null);
    }

    public static void run(Plugin plugin, Entity entity, Runnable task, Runnable retired) {
        // Running inline here skips the one-tick delay.
        if (Bukkit.isOwnedByCurrentRegion(entity)) {
            task.run();
            return;
        }

        later(plugin, entity, task, retired);
    }

    public static void later(Plugin plugin, Entity entity, Runnable task) {
        later(plugin, entity, task, null);
    }

    private static void later(Plugin plugin, Entity entity, Runnable task, Runnable retired) {
        try {
            // execute returns false if the entity's scheduler has already retired, so neither the
            // task nor the retired callback would otherwise run.
            if (!entity.getScheduler().execute(plugin, task, retired, 1L) && retired != null) {
                retired.run(); // the entity is already gone: the caller hears of it as a retirement
            }
        } catch (IllegalPluginAccessException ignored) {
            // Plugin is disabled; the task is dropped.
        }
    }
}
