// stand-in for the Bukkit API: a command that a plugin.yml names
package org.bukkit.command;

public class Command {
} // end Command
