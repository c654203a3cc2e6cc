// stand-in for the Bukkit API: whatever runs a command
package org.bukkit.command;

public interface CommandExecutor {

	// run a command; false when the label is not this executor's
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args);

} // end CommandExecutor
