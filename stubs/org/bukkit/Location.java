// stand-in for the Bukkit API: a place in a world
package org.bukkit;

/**
 * No equals here, unlike Bukkit, so equal places compare unequal.
 */
public class Location {

	// where this location is
	private World world = null;
	private double x = 0;
	private double y = 0;
	private double z = 0;

	// make a location in a world
	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	} // end Location

	// get or move the world
	public World getWorld() {
		return world;
	} // end getWorld

	public void setWorld(World world) {
		this.world = world;
	} // end setWorld

	// get or move each coordinate
	public double getX() {
		return x;
	} // end getX

	public void setX(double x) {
		this.x = x;
	} // end setX

	public double getY() {
		return y;
	} // end getY

	public void setY(double y) {
		this.y = y;
	} // end setY

	// get the y of the block this location is in
	public int getBlockY() {
		return (int) Math.floor(y);
	} // end getBlockY

	public double getZ() {
		return z;
	} // end getZ

	public void setZ(double z) {
		this.z = z;
	} // end setZ

} // end Location
