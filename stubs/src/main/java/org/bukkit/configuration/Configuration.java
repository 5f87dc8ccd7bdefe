// Stand-in for the Bukkit server API: a root configuration section.
package org.bukkit.configuration;

public class Configuration extends ConfigurationSection {
}
