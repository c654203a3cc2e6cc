// stand-in for the Bukkit API: the one player of the stand-in server, who prints what happens to him
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	// where the player stands and whether he is an op
	private Location location = null;
	private boolean op = false;

	// make a player standing at a location
	public Player(Location location) {
		this.location = location;
	} // end Player

	// print a message the player gets
	public void sendMessage(String message) {
		System.out.println(message);
	} // end sendMessage

	// move the player and print where he lands
	public void teleport(Location location) {
		this.location = location;
		System.out.println("(teleported to '" + location.getWorld().getName() + "' at (" + location.getX() + ", " + location.getY() + ", " + location.getZ() + "))");
	} // end teleport

	// get or change the player's rights
	public boolean isOp() {
		return op;
	} // end isOp

	public void setOp(boolean op) {
		this.op = op;
	} // end setOp

	// get a copy of where the player stands, so changing it does not move him
	public Location getLocation() {
		return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
	} // end getLocation

} // end Player
