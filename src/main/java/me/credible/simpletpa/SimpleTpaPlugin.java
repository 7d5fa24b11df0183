package me.credible.simpletpa;

import org.bukkit.plugin.java.JavaPlugin;

/** The plugin's main class (named in plugin.yml); hands its lifecycle to {@link PluginBootstrap}. */
public final class SimpleTpaPlugin extends JavaPlugin {

    private PluginBootstrap bootstrap;

    @Override
    public void onEnable() {
        bootstrap = new PluginBootstrap(this);
        bootstrap.enable();
    }

    @Override
    public void onDisable() {
        if (bootstrap != null) bootstrap.disable();
    }

    /** Reloads config.yml and the language file (/tpareload). */
    public boolean reloadAll() {
        return bootstrap.reload();
    }
}
