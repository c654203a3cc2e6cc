// stand-in for a Bukkit server: it holds worlds, loads a plugin from its jar and runs the commands that one player and the console type
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	// the worlds, the plugin manager, and the executor of each command label
	private List<World> worlds = null;
	private PluginManager pluginManager = new PluginManager();
	private Map<String, CommandExecutor> commands = new HashMap<String, CommandExecutor>();

	// make a server holding these worlds
	public Server(World... worlds) {
		this.worlds = Arrays.asList(worlds);
	} // end Server

	// get the plugin manager
	public PluginManager getPluginManager() {
		return pluginManager;
	} // end getPluginManager

	// get a world by name, or null when there is none
	public World getWorld(String name) {
		for (World world : worlds) {
			if (world.getName().equals(name)) return world;
		} // end for
		return null;
	} // end getWorld

	// get all worlds
	public List<World> getWorlds() {
		return worlds;
	} // end getWorlds

	// load a plugin from its jar or classes folder, take its commands and enable it
	public void load(File file) throws Exception {

		// read its plugin.yml and create its main class over that jar or folder
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description);

		// the plugin runs each command its plugin.yml names
		for (String label : description.getCommands().keySet()) {
			commands.put(label.toLowerCase(), plugin);
		} // end for

		// Only onEnable is called. Bukkit calls onLoad before it and onDisable at shutdown, and
		// neither happens here.
		plugin.onEnable();

	} // end load

	// run a typed command line: the first word lowercased is the label, the rest are the args
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String label = words[0].toLowerCase();
		CommandExecutor executor = commands.get(label);
		if (executor == null) {
			sender.sendMessage("Unknown command '" + label + "'. ");
		} else {
			// The return value is ignored here. Bukkit sends the command's usage text when
			// onCommand gives false.
			executor.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, 1, words.length));
		} // end if
	} // end dispatch

	// start a server with the plugin jar named, then run the lines typed on standard input
	public static void main(String[] args) throws Exception {

		// make the worlds, load the plugin, and put the player at the main world's spawn
		Server server = new Server(new World("world", 0.5, 64, 0.5), new World("world_nether", 8.5, 70, -8.5));
		server.load(new File(args[0]));
		Player player = new Player(server.getWorld("world").getSpawnLocation());
		CommandSender console = message -> System.out.println(message);

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		String line = null;
		while ((line = input.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			System.out.println("> " + line);
			if (line.startsWith("/")) {
				// the player typed a command
				server.dispatch(player, line.substring(1));
			} else if (words[0].equalsIgnoreCase("op") || words[0].equalsIgnoreCase("deop")) {
				// the console changes the player's rights
				player.setOp(words[0].equalsIgnoreCase("op"));
				console.sendMessage("Player is " + (player.isOp() ? "now" : "no longer") + " an op. ");
			} else if (words[0].equalsIgnoreCase("tp") && words.length == 5 && server.getWorld(words[1]) != null) {
				// the console moves the player
				player.teleport(new Location(server.getWorld(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
			} else {
				// the console typed a command
				server.dispatch(console, line);
			} // end if
		} // end while

	} // end main

} // end Server
