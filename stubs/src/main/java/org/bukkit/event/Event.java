// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.event;

/** Something that happened on the server, delivered to listeners. */
public abstract class Event {
}
