// stand-in for the Bukkit API: a world, which is a name and a spawn point
package org.bukkit;

public class World {

	// the world's name and spawn point
	private String name = null;
	private double spawnX = 0;
	private double spawnY = 0;
	private double spawnZ = 0;

	// make a world with its spawn point
	public World(String name, double spawnX, double spawnY, double spawnZ) {
		this.name = name;
		this.spawnX = spawnX;
		this.spawnY = spawnY;
		this.spawnZ = spawnZ;
	} // end World

	// get the world's name
	public String getName() {
		return name;
	} // end getName

	// get a new location at the world's spawn point
	public Location getSpawnLocation() {
		return new Location(this, spawnX, spawnY, spawnZ);
	} // end getSpawnLocation

} // end World
