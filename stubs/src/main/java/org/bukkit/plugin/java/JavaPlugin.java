// Stand-in for the Bukkit server API: the base class of a plug-in, enabled by the server from its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private String name;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;
    private boolean enabled;
    private final Logger logger = new Logger(null, null) {
        @Override
        public void log(LogRecord record) {
            Bukkit.getServer().log("[" + name + "] " + record.getMessage());
        }
    };

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Called by the server with the plug-in's plugin.yml. */
    public final void enable(Map<String, Object> description) {
        name = (String) description.get("name");
        ((Map<?, ?>) description.getOrDefault("commands", Map.of()))
                .keySet().forEach(command -> commands.put((String) command, new PluginCommand()));
        enabled = true;
        onEnable();
    }

    public final void disable() {
        enabled = false;
        onDisable();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return new File(Bukkit.getServer().getFolder(), "plugins/" + name);
    }

    public PluginCommand getCommand(String command) {
        return commands.get(command);
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        return Bukkit.getServer().getPlugin(type);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Only the file on disk is read; Bukkit's reloadConfig also adds the bundled config.yml as
        // defaults.
        config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /** Copies a file bundled in the plug-in to its data folder. */
    public void saveResource(String resource, boolean replace) {
        File file = new File(getDataFolder(), resource);
        if (file.exists() && !replace) {
            return;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
            // A resource that is not bundled leaves in null and fails here with
            // NullPointerException, where Bukkit throws IllegalArgumentException.
            Files.write(file.toPath(), in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
