// stand-in for the Bukkit API: whoever types a command, a player or the console
package org.bukkit.command;

public interface CommandSender {

	// tell the sender a message
	public void sendMessage(String message);

} // end CommandSender
