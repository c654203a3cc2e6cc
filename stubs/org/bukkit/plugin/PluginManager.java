// stand-in for the Bukkit API: the server's plugin manager
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	// take a plugin's listener; the stand-in server fires no events, so there is nothing to hand it
	public void registerEvents(Listener listener, JavaPlugin plugin) {
	} // end registerEvents

} // end PluginManager
