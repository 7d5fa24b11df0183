// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/** A loaded plugin. */
public interface Plugin {

    /** The plugin's folder: {@code plugins/<name>/}. */
    File getDataFolder();

    Logger getLogger();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    String getName();
}
