// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a listener method taking one event. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {

    /** When the handler runs relative to others (LOWEST first). */
    EventPriority priority() default EventPriority.NORMAL;

    /** Whether the handler is skipped for events already cancelled. */
    boolean ignoreCancelled() default false;
}
