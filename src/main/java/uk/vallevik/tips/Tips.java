package uk.vallevik.tips;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import org.bstats.bukkit.Metrics;

/** Main plugin class for the Tips plugin. */
public final class Tips extends JavaPlugin {

	/**
	 * Starts empty and is replaced in onEnable by loadUserConfig; until then every player counts
	 * as receiving tips.
	 */
	private FileConfiguration userConfig = new YamlConfiguration();
	private BukkitRunnable tipsRunnable;

    /**
     * Called when the plugin is enabled. Sets up the plugin.
     */
	@Override
	public void onEnable() {
        int pluginId = 21538;

		saveDefaultConfig();
        // When the bstats key is absent, Metrics is not started and nothing is logged.
        if (getConfig().get("bstats") != null) {
            if (getConfig().getBoolean("bstats")){
                Metrics metrics = new Metrics(this, pluginId);
                getLogger().info("bStats integration found!");
            } else {
                getLogger().info("bStats integration disabled.");
            }
        }
		getLogger().info("Tips plugin has been enabled!");
		getCommand("tips").setExecutor(new TipsCommands(this));
        loadUserConfig();
		scheduleTipsRunnable();
		if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
			getLogger().info("PlaceholderAPI integration found!");
		}
	}

	/**
	 * Loads the user configuration file.
     */
	private void loadUserConfig() {
		File userFile = new File(getDataFolder(), "user.yml");
		if (!userFile.exists()) {
			saveResource("user.yml", false);
		}
		// saveResource copies the bundled user.yml only when none exists, so opt-outs already on
		// disk are kept.
		userConfig = YamlConfiguration.loadConfiguration(userFile);
	}

	/**
	 * Checks if PlaceholderAPI is enabled.
     */
	public static boolean isPlaceholderAPIEnabled() {
		// Checked on every call rather than cached, so the timer and commands see PlaceholderAPI
		// as soon as the server has it.
		return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
	}

	/**
	 * Saves the user configuration file.
     */
	private void saveUserConfig() {
		File userFile = new File(getDataFolder(), "user.yml");
		try {
			userConfig.save(userFile);
		} catch (IOException e) {
			getLogger().warning("Failed to save user configuration file: " + e.getMessage());
		}
	}

	/**
	 * Adds a player to the "no_tips" list in the user configuration file.
	 *
	 * @param player The player to add to the list.
	 */
	public void addPlayerToList(Player player) {
		String uuid = player.getUniqueId().toString(); // Get the player's UUID as a string
		List<String> playerList = userConfig.getStringList("no_tips"); // Retrieve the list of UUIDs under "no_tips" from the user config

		// Writes and saves to disk only when the UUID is new, so repeated calls do no file I/O.
		if (!playerList.contains(uuid)) { // Check if the player's UUID is not already in the list
			playerList.add(uuid); // Add the player's UUID to the list
			userConfig.set("no_tips", playerList); // Update the user configuration with the updated player list
			saveUserConfig(); // Save the user configuration
		}
	}

	/**
	 * Checks if a player is in the "no_tips" list in the user configuration file.
     *
	 * @param player The player to check.
	 * @return True if the player is in the list, false otherwise.
	 */
	public boolean isPlayerInList(Player player) {
		String uuid = player.getUniqueId().toString(); // Get the player's UUID as a string
		List<String> playerList = userConfig.getStringList("no_tips"); // Retrieve the list of UUIDs under "no_tips" from the user config
		return playerList.contains(uuid); // Return true if the player's UUID is in the list, otherwise false
	}

	/**
	 * Removes a player from the "no_tips" list in the user configuration file.
     *
	 * @param player The player to remove from the list.
	 */
	public void removePlayerFromList(Player player) {
		String uuid = player.getUniqueId().toString(); // Get the player's UUID as a string
		List<String> playerList = userConfig.getStringList("no_tips"); // Retrieve the list of UUIDs under "no_tips" from the user config

		// Mirrors addPlayerToList: the file is only rewritten when the UUID was actually present.
		if (playerList.contains(uuid)) { // Check if the player's UUID is in the list
			playerList.remove(uuid); // Remove the player's UUID from the list
			userConfig.set("no_tips", playerList); // Update the user configuration with the updated player list
			saveUserConfig(); // Save the user configuration
		}
	}

	/**
	 * Schedules the tips runnable. Used to send tips to all players every X seconds.
     */
	private void scheduleTipsRunnable() {
        // Cancel the old timer first, so a reload replaces the schedule instead of running two
        // broadcasters side by side.
        if (tipsRunnable != null)
            tipsRunnable.cancel();

		// Create a new BukkitRunnable that will run the code below
		tipsRunnable = new BukkitRunnable() {
			
			public void run() {
				ConfigurationSection messagesSection = getConfig().getConfigurationSection("messages");
				List<String> allMessages = new ArrayList<>();
				// Sent as is when the config has no messages
				String final_message = "";
				
				if (messagesSection != null && !messagesSection.getKeys(false).isEmpty()) {

					// This gets all messages from the config file and adds them to allMessages list
					for (String id : messagesSection.getKeys(false)) {
						String message = messagesSection.getString(id);
						allMessages.add(message);
					}

					Random random = new Random(); // Random number generator
					String randomMessage = allMessages.get(random.nextInt(allMessages.size())); // Get a random message from the list
					// The text is mapped back to its key; with duplicate texts the first matching
					// key in config order becomes {id}.
					String id = getIdFromMessage(messagesSection, randomMessage); // Get the ID of the random message

					String s = getConfig().getString("message_format"); // Get the format of the message
					// Colour codes are inserted raw; the '&' codes are translated later by format.
					s = s.replace("{id}", getConfig().getString("id_color") + id);
					s = s.replace("{message}", getConfig().getString("normal_color") + randomMessage);
					final_message = s;
				}

				String soundName = getConfig().getString("sound", "ENTITY_PLAYER_LEVELUP");
				boolean playSound = true;

				// If the sound is set to none, don't play a sound.
				if ("none".equals(soundName)) {
					playSound = false;
				}

				// The timer keeps running while this is false and sends nothing on those runs.
				if (getConfig().getBoolean("enable")) { // Checks if the tips should be sent every X seconds
					for (Player player : Bukkit.getOnlinePlayers()) { // Loops through all online players
						if (!isPlayerInList(player)) { // If the player isn't in the list from Tips

							// Finally, send the player the message
							if (isPlaceholderAPIEnabled()) { // If PlaceholderAPI is enabled, use it to parse the message
								// Placeholders are resolved per player before format adds the
								// prefix, so '&' codes they produce are translated too.
								String s = PlaceholderAPI.setPlaceholders(player, final_message);
								player.sendMessage(format(s, false, true));
							} else {
								player.sendMessage(format(final_message, false, true));
							}

							// Finally, play the sound
							if (playSound) {
								try {
									Sound sound = Sound.valueOf(soundName);
									player.playSound(player.getLocation(), sound, 1, 1);
								} catch (IllegalArgumentException ex) {
									// Not a sound name: the tip still goes out, without a sound.
								}
							}
						}
					}
				}
			}
		};
		
		int interval = getConfig().getInt("interval");
    	// The interval is in seconds and the server runs 20 ticks per second, so interval 30 gives
    	// 600 ticks; a missing key reads as 0.
    	int ticks = interval * 20;
		int delay = 0;

		// When false, the first tip waits one full period; when true, it goes out on the first run
		// after (re)scheduling.
		if (!getConfig().getBoolean("send_message_on_reload")) {
    		delay = ticks;
		} else {
    		delay = 0;
		}

		getLogger().info("Tips will be sent every " + interval + " seconds. Delay: " + delay);
    	
		tipsRunnable.runTaskTimer(this, delay, ticks);
	}

    /**
     * Called when the plugin is disabled. Cleans up the plugin.
     */
	@Override
	public void onDisable() {
        if (tipsRunnable != null)
            tipsRunnable.cancel();
        getLogger().info("Tips plugin has been disabled!");
	}

    /**
     * Reloads the plugin.
     */
    public void reloadPlugin() {
        reloadConfig();
        scheduleTipsRunnable();
    }

	/**
     * Formats a message with the plugin's prefix.
	 *
     * @param message The message to format.
	 * @param error Whether the message is an error message.
	 * @param normal Whether the message is a normal message.
	 * @return The formatted message.
     */
	public static String format(String message, boolean error, boolean normal) {
		// Static so callers without a plugin reference can use it; the config is read on every
		// call, so reloaded colours apply at once.
		Configuration config = getPlugin(Tips.class).getConfig();
		String prefix = config.getString("prefix");

		String code = null;
		if (error) {
			code = config.getString("error_color");
		}
		if(normal) {
			code = config.getString("normal_color");
		}
		// normal wins when both flags are true; with neither set it also falls back to
		// normal_color, so error_color is used only for (true, false).
		if (!normal && !error) {
			code = config.getString("normal_color");
		}
		// Prefix, colour and message are joined before translation so '&' codes in all three are
		// converted.
		return ChatColor.translateAlternateColorCodes('&', prefix + code + message);
	}
	
	private void loadConfig() {
        saveDefaultConfig();

        ArrayList<String> messagesList = new ArrayList<>();
        ConfigurationSection messagesSection = getConfig().getConfigurationSection("messages");
        if (messagesSection != null) {
            for (String key : messagesSection.getKeys(false)) {
                int id = Integer.parseInt(key);
                String message = messagesSection.getString(key);
                messagesList.add("ID: " + id + ", Message: " + message);
            }
        }
    }

    private String getIdFromMessage(ConfigurationSection messagesSection, String message) {
        for (String key : messagesSection.getKeys(false)) {
            if (message.equals(messagesSection.getString(key))) {
                return key;
            }
        }
        // Returns null when no key holds exactly this text.
        return null;
    }
}
