/*
 * Tests each reply of the /spawn command by typing command lines into a fake server that loads the
 * plugin from the classes folder. Each test starts with the database file deleted. The player's
 * messages and the records of the shared "Minecraft" logger are gathered into lists, so a test can
 * check both. A test may call start again, which loads the plugin anew over the same database, so
 * what was set before the restart is read back on enable.
 */
package TelbeRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// each job of /spawn, typed through the stand-in server that loads the plugin from target/classes
class MyPluginTest {

	// what the plugin logs and what the player is told
	private static final Logger minecraft = Logger.getLogger("Minecraft");
	/**
	 * Both lists belong to one test instance and keep growing across restarts within a test, so
	 * checks use contains or the last entry.
	 */
	private final List<String> log = new ArrayList<String>();
	private final List<String> messages = new ArrayList<String>();
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) { log.add(record.getMessage()); }
		public void flush() {}
		public void close() {}
	};

	// the worlds, the server and the player
	private final World world = new World("world", 0.5, 64, 0.5);
	private final World other = new World("other", 8.5, 70, -8.5);
	private Server server = null;
	private Player player = null;

	// begin on a fresh database; the tests run in target/
	@BeforeEach
	void fresh() {
		// The delete result is ignored: when no file exists yet there is simply nothing to remove.
		new File("Fredashay.db").delete();
		// The handler must be attached before start so that the lines logged on enable are caught.
		minecraft.addHandler(handler);
	} // end fresh

	@AfterEach
	void stop() {
		// The logger is static and outlives each test, so without this every test would add one
		// more handler.
		minecraft.removeHandler(handler);
	} // end stop

	// start a server holding these worlds, load the plugin, and put the player at the first world's spawn
	private void start(World... worlds) throws Exception {
		server = new Server(worlds);
		server.load(new File("classes"));
		// Only sendMessage is overridden; teleport still prints to standard output.
		player = new Player(worlds[0].getSpawnLocation()) {
			public void sendMessage(String message) { messages.add(message); }
		};
	} // end start

	// the player types a command line; return the last message he got
	private String type(String line) {
		server.dispatch(player, line);
		// If a command sends nothing, this returns the reply of an earlier command, or throws when
		// no message has come yet.
		return messages.get(messages.size() - 1);
	} // end type

	// tell where the player stands
	private String where() {
		Location location = player.getLocation();
		// Coordinates are doubles, so a y of 64 prints as "64.0".
		return location.getWorld().getName() + " " + location.getX() + " " + location.getY() + " " + location.getZ();
	} // end where

	@Test
	void enableFindsTheMainWorldAndLogsTheAlternates() throws Exception {
		start(other, world);
		assertTrue(log.contains("[Spawn] No alternate spawn locations defined. "));
		player.setOp(true);
		type("spawn home SET");
		// Starting again with the same worlds reads back the alternate saved before, which enable
		// now logs.
		start(other, world);
		assertTrue(log.contains("[Spawn] Alternate spawn 'home' in world 'other' at location (8.5, 70, -8.5). "));
		type("spawn");
		assertEquals("world 0.5 64.0 0.5", where());

		// without a world named "world" the first world is the main one
		start(other);
		assertTrue(log.stream().anyMatch(line -> line.contains("Could not find world!")));
		// The player is moved off the spawn so the warp's effect shows in where().
		player.teleport(new Location(other, 1, 2, 3));
		type("spawn");
		assertEquals("other 8.5 70.0 -8.5", where());
	}

	@Test
	void spawnWarpsToTheMainSpawnAndTellsOfWhatElseThereIs() throws Exception {
		start(other, world);
		assertEquals("<SPAWN> You travel to spawn. ", type("spawn"));
		assertEquals("world 0.5 64.0 0.5", where());
		player.setOp(true);
		// With no alternates, an op is told how to set one; once one exists, he is told how to
		// list them.
		assertTrue(type("spawn").contains("'/SPAWN [warpname] SET'"));
		type("spawn home SET");
		assertTrue(type("spawn").contains("'/SPAWN ?'"));
	}

	@Test
	void listNamesTheAlternates() throws Exception {
		start(world);
		assertEquals("<SPAWN> No alternate spawn locations have been defined. ", type("spawn ?"));
		player.setOp(true);
		type("spawn b SET");
		type("spawn a SET");
		assertEquals("<SPAWN> The following alternate spawn locations exist: 'a', 'b'. ", type("spawn ?"));
	}

	@Test
	void warpGoesToTheNamedSpawnWhateverItsCase() throws Exception {
		start(other, world);
		player.setOp(true);
		type("spawn Home SET");
		// This returns the player to the main world first, so the later warp to 'other' is
		// visible.
		type("spawn");
		assertEquals("<SPAWN> You travel to spawn 'Home'. ", type("spawn hOME"));
		assertEquals("other 8.5 70.0 -8.5", where());
		assertEquals("<SPAWN> Spawn 'nowhere' does not exist. ", type("spawn nowhere"));
	}

	@Test
	void setStoresWhereTheOpStands() throws Exception {
		start(world, other);
		player.setOp(true);
		player.teleport(new Location(other, 10.5, 70.75, -3.25));
		// The reply cuts coordinates toward zero (10.5 to 10, 70.75 to 70, -3.25 to -3). Yet the
		// warp below lands at x 10.5 and z -3.25, with y at block height 70.0.
		assertTrue(type("spawn my-spot's SET").startsWith("<SPAWN> Alternate spawn 'my-spot's' in world 'other' at (10, 70, -3) defined."));
		// The duplicate check ignores case.
		assertEquals("<SPAWN> Alternate spawn 'my-spot's' already exists. ", type("spawn MY-SPOT'S SET"));
		assertEquals("<SPAWN> '?' is not a valid spawn location name. ", type("spawn a? SET"));
		assertEquals("<SPAWN> The following alternate spawn locations exist: 'my-spot's'. ", type("spawn ?"));
		type("spawn");
		type("spawn my-spot's");
		assertEquals("other 10.5 70.0 -3.25", where());
	}

	@Test
	void removeDeletesTheNamedSpawn() throws Exception {
		start(world);
		player.setOp(true);
		type("spawn home SET");
		// The name matches whatever its case, and the reply echoes the typed 'HOME'.
		assertEquals("<SPAWN> Alternate spawn 'HOME' removed. ", type("spawn HOME REMOVE"));
		assertEquals("<SPAWN> No alternate spawn locations have been defined. ", type("spawn ?"));
		assertEquals("<SPAWN> Alternate spawn 'home' not found. ", type("spawn home REMOVE"));
	}

	@Test
	void refusesNonOpsTooManyWordsAndTheConsole() throws Exception {
		start(world);
		assertEquals("<SPAWN> You must be OP to set a new spawn location. ", type("spawn home SET"));
		player.setOp(true);
		type("spawn home SET");
		player.setOp(false);
		assertEquals("<SPAWN> You must be OP to remove a spawn location. ", type("spawn home REMOVE"));
		assertTrue(type("spawn home SET now").startsWith("<SPAWN> 'now' is not a valid option."));
		// A lambda sender stands for the console, which is not a Player, and its reply also lands
		// in messages.
		server.dispatch(message -> messages.add(message), "SPAWN");
		assertEquals("[Spawn] This command can only be issued by a player in the game. ", messages.get(messages.size() - 1));
	}

} // end MyPluginTest
