// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.command;

/** A named command. */
public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
