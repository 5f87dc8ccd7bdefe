// Stand-in for the Bukkit server API: a plug-in the server lists.
package org.bukkit.plugin;

public interface Plugin {
}
