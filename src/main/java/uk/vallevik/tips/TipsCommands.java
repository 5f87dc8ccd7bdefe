/*
 * Handles the /tips command by choosing a branch from the first argument: help, send, reload,
 * show, showall or toggle, matched without regard to case. Every branch except help first checks a
 * matching "tips.*" permission. Replies go through Tips.format, which adds the configured prefix
 * and color. Tips also supplies the PlaceholderAPI check, the reload and the no_tips list. Every
 * path returns true, so an unknown subcommand gets no reply at all.
 */
package uk.vallevik.tips;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Tips command handler */
public class TipsCommands implements CommandExecutor {

    /**
     * Only the toggle branch uses this field; reload, show and showall look the plugin up again
     * through Tips.getPlugin.
     */
    private final Tips plugin;

    public TipsCommands(Tips plugin) {
        this.plugin = plugin;
    }

    /**
     * Handles the /tips command.
     *
     * @param sender The command sender.
     * @param command The command.
     * @param label The command label.
     * @param args The command arguments.
     * @return Always true.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the help text is produced by handling "tips help" for the same sender.
        if (args.length == 0) { // show /tips help
            return onCommand(sender, command, label, new String[] {"help"});
        }
		if (args[0].equalsIgnoreCase("help")) {
			sender.sendMessage(Tips.format("Show a specific tip: &c/tips show [id]", false, true));

			if (sender.hasPermission("tips.showall")) {
				sender.sendMessage(Tips.format("Show all players a specific tip: &c/tips showall [id]", false, true));
			}

			if (sender.hasPermission("tips.reload")) {
				sender.sendMessage(Tips.format("Reload the plugin: &c/tips reload", false, true));
			}

			if (sender.hasPermission("tips.send")) {
				sender.sendMessage(Tips.format("Send a message in the format of a tip: &c/tips send [message]", false, true));
			}

			sender.sendMessage(Tips.format("Toggle receiving tips: &c/tips toggle", false, true));
            return true;
        }

        if (args[0].equalsIgnoreCase("send")) {

			if (!sender.hasPermission("tips.send")) {
				sender.sendMessage(Tips.format("You do not have permission to use this command!", true, false));
				return true;
			}

			String message = "";

			// Joins every argument after "send" with a trailing space, e.g. "/tips send Hello
			// world" builds "Hello world " before the trim below. With no words the message is
			// empty and everyone still gets the bare prefix.
			for (int i = 1; i < args.length; i++) {
				message += args[i] + " ";
			}

			// Drop the trailing space
			if (!message.isEmpty()) {
				message = message.substring(0, message.length() - 1);
			}

			// Broadcasts to every online player, including those who opted out through toggle;
			// unlike the timer task, it plays no sound.
			for (Player p : Bukkit.getOnlinePlayers()) {
				String placeholder_message;

                // If PlaceholderAPI is enabled, use it to parse the message
				if (Tips.isPlaceholderAPIEnabled()) {
					placeholder_message = PlaceholderAPI.setPlaceholders(p, message);
				} else {
					placeholder_message = message;
				}
				
				p.sendMessage(Tips.format(placeholder_message, false, true));
			}
			return true;
		}

        if (args[0].equalsIgnoreCase("reload")) {
			if (!sender.hasPermission("tips.reload")) {
				sender.sendMessage(Tips.format("You do not have permission to use this command!", true, false));
				return true;
			}
			// This local variable shadows the field. reloadPlugin reloads the config again and
			// cancels and restarts the timer, so changes to interval and send_message_on_reload
			// take effect.
			Tips plugin = Tips.getPlugin(Tips.class);
            plugin.reloadConfig();
			plugin.reloadPlugin();
            sender.sendMessage(Tips.format("Plugin reloaded!", false, true));
			return true;
        }
		if (args[0].equalsIgnoreCase("show")) {
			if (!sender.hasPermission("tips.show")) {
				sender.sendMessage(Tips.format("You do not have permission to use this command!", true, false));
				return true;
			}
			// This is null when the console runs the command, and it is still passed to
			// setPlaceholders below.
			Player player = sender instanceof Player ? (Player) sender : null;
			JavaPlugin plugin = Tips.getPlugin(Tips.class);
			FileConfiguration config = plugin.getConfig();
			// "/tips show" with no id throws ArrayIndexOutOfBoundsException on args[1]. The catch
			// block below turns that into the same "not a valid message" reply as an unknown id.
			try {
				String message = config.getString("messages." + args[1]);
                if (message == null) { // If the setting doesn't exist
                    sender.sendMessage(Tips.format("That is not a valid message!", true, false));
                    return true;
                }
                // Formatting happens before placeholder parsing here, the opposite of the timer
                // task. The prefix and color codes therefore also pass through PlaceholderAPI.
                String formatted = Tips.format(message, false, true);
				if (Tips.isPlaceholderAPIEnabled()) { // If PlaceholderAPI is enabled, use it to parse the message
					String s = PlaceholderAPI.setPlaceholders(player, formatted);
					sender.sendMessage(s);
				} else {
					sender.sendMessage(formatted);
				}
			} catch (Exception ex) { // If the setting doesn't exist
				sender.sendMessage(Tips.format("That is not a valid message!", true, false));
			}
            return true;
		}

		if (args[0].equalsIgnoreCase("showall")) {
			if (!sender.hasPermission("tips.showall")) {
				sender.sendMessage(Tips.format("You do not have permission to use this command!", true, false));
				return true;
			}
			
			
			JavaPlugin plugin = Tips.getPlugin(Tips.class);
			FileConfiguration config = plugin.getConfig();
			try {
				// The id is a key under "messages", e.g. "/tips showall 3" reads messages.3. It is
				// shown to every online player regardless of the no_tips list.
				String message = config.getString("messages." + args[1]);
                if (message == null) { // If the setting doesn't exist
                    sender.sendMessage(Tips.format("That is not a valid message!", true, false));
                    return true;
                }
                String formatted = Tips.format(message, false, true);

				for (Player pl : Bukkit.getServer().getOnlinePlayers()) { // Loop through all players

					if (Tips.isPlaceholderAPIEnabled()) { // If PlaceholderAPI is enabled, use it to parse the message
						String s = PlaceholderAPI.setPlaceholders(pl, formatted);
						pl.sendMessage(s);
					} else {
						pl.sendMessage(formatted);
					}
				}
			} catch (Exception ex) { // If the setting doesn't exist
				sender.sendMessage(Tips.format("That is not a valid message!", true, false));
			}
            return true;
		}

		if (args[0].equalsIgnoreCase("toggle")) {
			if (!sender.hasPermission("tips.toggle")) {
				sender.sendMessage(Tips.format("You do not have permission to use this command!", true, false));
				return true;
			}
			if (sender instanceof Player) {
				Player player = (Player) sender;

				boolean currentSetting = this.plugin.isPlayerInList(player);
				// The text describes the state after the toggle: a player already in the list
				// (tips off) is removed and told "on".
				String newSetting = (currentSetting ? "on (You will receive tips)" : "off (You will not receive tips)");

				if (currentSetting) {
					this.plugin.removePlayerFromList(player);
				} else {
					this.plugin.addPlayerToList(player);
				}

				sender.sendMessage(Tips.format("Tips preference toggled: " + newSetting, false, true));
			} else {
				sender.sendMessage(Tips.format("This command can only be used by players.", true, false));
				return true;
			}
		}

        // Reached only after a toggle by a player or an unrecognised subcommand.
        return true;
    }
}
