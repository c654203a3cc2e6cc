// stand-in for the Bukkit API: what a plugin's plugin.yml says of it
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	// the plugin.yml's entries
	private Map<String, Object> yaml = null;

	// read a plugin.yml
	public PluginDescriptionFile(InputStream stream) {
		// No checks: a missing name or main gives null, where Bukkit throws.
		yaml = new Yaml().load(stream);
	} // end PluginDescriptionFile

	// get the plugin's name
	public String getName() {
		return (String) yaml.get("name");
	} // end getName

	// get the plugin's main class name
	public String getMain() {
		return (String) yaml.get("main");
	} // end getMain

	// get the commands the plugin names, each with its entries
	@SuppressWarnings("unchecked")
	public Map<String, Object> getCommands() {
		return (Map<String, Object>) yaml.get("commands");
	} // end getCommands

} // end PluginDescriptionFile
