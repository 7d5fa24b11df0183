// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

/** A loaded plugin. */
public interface Plugin {

    /** The plugin's folder: {@code plugins/<name>/}. */
    File getDataFolder();

    Logger getLogger();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    String getName();

    Server getServer();

    void onEnable();

    void onDisable();
}
