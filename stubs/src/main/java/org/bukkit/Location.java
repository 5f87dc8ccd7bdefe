// Stand-in for the Bukkit server API: a place in the world; this server has no world, so it is empty.
package org.bukkit;

public class Location {
}
