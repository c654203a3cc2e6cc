// stand-in for the Bukkit API: a plugin, the executor of the commands its plugin.yml names
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * onCommand has no default here; Bukkit's returns false.
 */
public abstract class JavaPlugin implements CommandExecutor {

	// the server that loaded the plugin and the plugin's description
	private Server server = null;
	private PluginDescriptionFile description = null;

	// hand the plugin its server and description, as the server does when it loads it
	public void init(Server server, PluginDescriptionFile description) {
		this.server = server;
		this.description = description;
	} // end init

	// get the plugin's description
	public PluginDescriptionFile getDescription() {
		return description;
	} // end getDescription

	// get the server that loaded the plugin
	public Server getServer() {
		return server;
	} // end getServer

	// enable the plugin; a plugin does its setup here
	public void onEnable() {
	} // end onEnable

} // end JavaPlugin
