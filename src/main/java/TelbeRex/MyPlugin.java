package TelbeRex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Spigot plugin that lets players warp to the main spawn or to alternate spawn locations.
 */
public class MyPlugin extends JavaPlugin implements Listener, CommandExecutor {

	// general use variables
	private static Logger logger = null;
	private static PluginDescriptionFile pdfFile = null;
	private static World world = null;
	/**
	 * This stays null if the server has no loaded worlds.
	 */
	private static Location spawnLocation = null;

	// SQL related variables
	private static String dbName = null;

	// enable plugin
	public void onEnable() {

		// get description file, register listener, and get logger reference
		pdfFile = this.getDescription();
		getServer().getPluginManager().registerEvents(this, this);
		// The shared "Minecraft" logger adds no plugin prefix, so every message builds its own
		// "[name]" tag from the description file.
		logger = Logger.getLogger("Minecraft");

		// cache database filename
		dbName = "Fredashay.db";

		// getWorld matches the exact name only. The fallback below also accepts padding and other
		// casing, and failing that takes the first loaded world.
		if (getServer().getWorld("world") == null) {

			// loop through the worlds until we find the default one, which is usually named "world"
			boolean searching = true;
			List<World> worlds = getServer().getWorlds();

			if (worlds.size() > 0) {
				// loop through all worlds found
				for (int worldIx=0; worldIx < worlds.size() && searching; worldIx++) {
					// world stays on the matching entry because the loop condition stops as soon
					// as searching turns false.
					world = worlds.get(worldIx);
					if (world.getName().trim().equalsIgnoreCase("world"))  {
						searching = false;
						spawnLocation = world.getSpawnLocation();
					}
				} // end for

				// if we make it this far and searching is true, we could not find the default world
				if (searching) {
					// get the first world we can and use that as the default world!
					logger.info("[" + pdfFile.getName() + "] Could not find world!  Strange_Things(tm) may happen! ");
					// With no match, the loop left world on the last entry, so it is reset here.
					world = worlds.get(0);
					spawnLocation = world.getSpawnLocation();
				}

			} else {
				// we could not find any worlds at all?  how is this even possible?
				logger.info("[" + pdfFile.getName() + "] Could not find any worlds!  How is this possible? ");
			}

		} else {
			// cache off default world
			world = getServer().getWorld("world");
			// The spawn point is read once at enable, so a later move of the world spawn is not
			// seen until the plugin is enabled again.
			spawnLocation = world.getSpawnLocation();
		} // end if

		// check database for defined spawn locations
		sqlInit(dbName);

	} // end onEnable


	// do any SQL related setup
	private void sqlInit(String dbName) {

		// local variables
		Connection connection = sqlopen(dbName);
		PreparedStatement statement = null;
		ResultSet data = null;

		// If sqlopen returned null, the NullPointerException lands in the catch below, and
		// sqlclose skips the null connection.
		try {

			// make sure we have a spawn database table we can use
			statement = connection.prepareStatement(
				"create table if not exists spawn " + 
				"(" + 
					"name varchar(16) primary key, " +
					"world varchar(16), " +
					"locx float, " +
					"locy int, " +
					"locz float" + 
				");  ");
			// SQLite ignores declared lengths such as varchar(16), so encoded names longer than 16
			// characters are stored whole. A failed create is swallowed, and the select after it
			// then fails into the catch below.
			sqlUpdate(connection, statement);

		    statement = connection.prepareStatement("select * from spawn order by name; ");
		    data = sqlQuery(connection, statement);
			
		    int count = 0;
			while (data.next()) {
				logger.info(
						"[" + pdfFile.getName() + "] " + 
						"Alternate spawn '" + ampDecode(data.getString("name")) + "' in world '" + ampDecode(data.getString("world")) +
						"' at location (" + data.getFloat("locx") + ", " + data.getInt("locy") + ", " + data.getFloat("locz") + "). ");
				count++;
			} // end while

			if (count == 0) {
				logger.info("[" + pdfFile.getName() + "] No alternate spawn locations defined. ");
			} // end if

		} catch (Exception oops) {
			// exception!
			logger.info("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
			oops.printStackTrace(System.err);
		} finally {
			// close off DB connection
			sqlclose(connection);
		} // end try / catch / finally

	} // end sqlInit


	// open database connection
    private Connection sqlopen(String dbName) {

		// local variables
        Connection connection = null;

        // Returns null when the driver is missing or the file cannot be opened, so callers must
        // cope with a null connection. Loading the driver class registers it with DriverManager
        // before the URL is used.
        try {

        	// check to see if sqlite is installed
        	Class.forName("org.sqlite.JDBC");
            // The relative file name resolves against the server's working directory. SQLite
            // creates the file if it does not exist.
            connection = DriverManager.getConnection("jdbc:sqlite:" + dbName);

        } catch (ClassNotFoundException oops) {
        	// sqlite isn't installed
        	logger.info("[" + pdfFile.getName() + "] You need the SQLite JBDC library.  DuckDuckGo it. ");
        	oops.printStackTrace(System.err);
		} catch (SQLException oops) {
			// sql exception!
			logger.info("[" + pdfFile.getName() + "] SQL Exception: '" + oops.getErrorCode() + "'. ");
			oops.printStackTrace();
        } catch (Exception oops) {
        	// exception!
        	logger.info("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
        	oops.printStackTrace(System.err);
        } // end try / catch / finally

        return connection;

    } // end sqlopen


	// run a query
    private ResultSet sqlQuery(Connection connection, PreparedStatement statement) {

		// local variables
        ResultSet data = null;

        // Returns null when the query fails. Callers call next() on the result directly and rely
        // on their own catch for the NullPointerException that follows.
        try {

        	// run the query
            data = statement.executeQuery();

		} catch (SQLException oops) {
			// sql exception!
			logger.info("[" + pdfFile.getName() + "] SQL Exception: '" + oops.getErrorCode() + "'. ");
			oops.printStackTrace();
        } catch (Exception oops) {
        	// exception!
        	logger.info("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
        	oops.printStackTrace(System.err);
        } // end try / catch / finally

        return data;

    } // end sqlQuery


	// run an update query
    private void sqlUpdate(Connection connection, PreparedStatement statement) {

        // Errors are logged and swallowed, so callers learn of a failed write only by reading the
        // row back.
        try {

        	// run the update
        	statement.executeUpdate();

		} catch (SQLException oops) {
			// sql exception!
			logger.info("[" + pdfFile.getName() + "] SQL Exception: '" + oops.getErrorCode() + "'. ");
			oops.printStackTrace();
        } catch (Exception oops) {
        	// exception!
        	logger.info("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
        	oops.printStackTrace(System.err);
        } // end try / catch / finally

    } // end sqlUpdate


	// close off database connection
    private void sqlclose(Connection connection) {

        // Null is accepted because sqlopen returns null on failure.
        if (connection != null) {
            try {
                connection.close();
			} catch (SQLException oops) {
				// sql exception!
				logger.info("[" + pdfFile.getName() + "] SQL Exception: '" + oops.getErrorCode() + "'. ");
				oops.printStackTrace();
	        } catch (Exception oops) {
	        	// exception!
	        	logger.info("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
	        	oops.printStackTrace(System.err);
			} // end try / catch / finally
        } // end if

    } // end sqlclose


	// handle command events
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

		// local variables
		Connection connection = null;
		PreparedStatement statement = null;
        ResultSet data = null;
		boolean found = false;
		int count = 0;


        // Only the label as typed is matched, so /spawn in any case is handled here. Returning
        // false for anything else lets Bukkit show the command's usage text.
        if (label.equalsIgnoreCase("spawn")) {

        	// The console is refused because every branch needs a player to teleport or to read a
        	// location from.
        	if (sender instanceof Player) {

        		// get a reference to the player
        		Player player = (Player) sender;

        		// open DB connection
        		connection = sqlopen(dbName);

        		try {

        			// The teleport happens before the database read, so the player still warps
        			// when the database is unavailable; only the message is lost.
        			if (args.length <= 0) {

        				/*
        				 * Command is:
        				 *
        				 *   SPAWN
        				 */

        				// warp the player to the default world's spawn point
        				player.teleport(spawnLocation);

        				// get number of defined spawn locations
        				statement = connection.prepareStatement("select * from spawn order by name; ");
        				data = sqlQuery(connection, statement);

        				count = 0;
             			// Rows are only counted here, to choose which hint to send.
             			while (data.next()) {
        				 	count++;
        				} // end while

					 	if (count > 0)  {
					 		// alternate spawn locations were found; give detailed message
							player.sendMessage(
								"<SPAWN> " +
								"You travel to spawn.  " +
								"Did you know you can issue '/SPAWN [location]' to travel to alternate spawn locations?  " +
								"Issue '/SPAWN ?' to see a list of all alternate spawn locations. ");
							return true; 
				 		} else if (player.isOp()) {
				 			// no alternate spawn locations found + user is an op, so give detailed message
							player.sendMessage(
								"<SPAWN> " +
								"You travel to spawn.  " +
								"Did you know this SPAWN plugin lets you define alternate spawn locations for your players to warp to?  " +
								"Issue '/SPAWN [warpname] SET' to define one or more alternate spawn locations. ");
							return true; 
					 	} else {
					 		// no alternate spawn locations found + user is not op; give minimum message so as not to spam any chat
							player.sendMessage( "<SPAWN> You travel to spawn. ");
							return true;
					 	} // end if

        			} else if (args.length == 1)  {

        				// "?" is reserved for listing; SET never stores a name containing it.
        				if (args[0].equals("?")) {

        					/*
        					 * Command is:
        					 *
        					 *   SPAWN ?
        					 */

    						// list all defined alternates
        					statement = connection.prepareStatement("select * from spawn order by name; ");
        					data = sqlQuery(connection, statement);

    			    		count = 0;
                 			// For rows a and b the output reads "...exist: 'a', 'b'. ".
                 			String output = "<SPAWN> The following alternate spawn locations exist: ";
    						while (data.next()) {
    	        				// add this location to the output
    	        				if (count == 0) {
    	        					output=output+"'"+ampDecode(data.getString("name"))+"'";
    	        				} else {
    	        					output=output+", '"+ampDecode(data.getString("name"))+"'";
    	        				} // end if
    		        			count++;
    						} // end while
    	        			output=output+". ";

    						// alternate locations found so return output
    						if (count > 0)  {

    							// send the list to the player
    							player.sendMessage(output);
    							return true;

    						} else {

    							// there are no alternate spawn locations defined
        						player.sendMessage("<SPAWN> No alternate spawn locations have been defined. ");
    							return true;

    						} // end if

        				} else {

        					/*
        					 * Command is:
        					 * 
        					 *     SPAWN [LOCATIONNAME]
        					 */

        					// look up the named spawn location
	        				statement = connection.prepareStatement("select * from spawn where lower(name)=?; ");
	        				// Encoding the lowered name gives the same text as lowering the
	        				// encoded name, because every entity ampEncode writes is lowercase.
	        				// That is what makes lower(name)=? a case-insensitive match. For
	        				// example, "Nether-Hub" is stored as "Nether&ndash;Hub" and looked up
	        				// as "nether&ndash;hub".
	        				statement.setString(1, ampEncode(args[0].toLowerCase().trim()));
	        				data = sqlQuery(connection, statement);

						 	// find the specified warp location
						 	found = false;
						 	// The decoded name is checked again against the raw argument. At most
						 	// one row is expected, because SET refuses a name that already exists
						 	// in any case.
						 	while (data.next()) {

								// is this the name we are trying to locate?
	        					if (ampDecode(data.getString("name")).equalsIgnoreCase(args[0])) {

		         					// we found the correct spawn location name 
	        						found = true;

		        					// get the current player's location
		        					Location destination = player.getLocation();

		        					// update the location
		        					destination.setWorld(getServer().getWorld(ampDecode(data.getString("world"))));
		        					// Starting from the player's own location keeps their yaw and
		        					// pitch; only the world and coordinates are replaced. getWorld
		        					// returns null when no loaded world has the stored name.
		        					destination.setX(data.getFloat("locx"));
		        					// Y was stored as a block coordinate, so the player arrives at
		        					// the bottom of that block. X and z keep their fractions only
		        					// as far as a float holds them.
		        					destination.setY(data.getInt("locy"));
		        					destination.setZ(data.getFloat("locz"));

		        					// warp the player to the spawn location
		        					player.teleport(destination);
		        					player.sendMessage("<SPAWN> You travel to spawn '" + ampDecode(data.getString("name")) + "'. ");

	        					} // end if

						 	} // end while

							// if we make it this far, the specified location was not found
							if (!found) player.sendMessage("<SPAWN> Spawn '" + args[0] + "' does not exist. ");

        				} // end if

        			} else if (args.length == 2) {

        				if (args[1].equalsIgnoreCase("set")) {

        					/*
        					 * Command:
        					 *
        					 *   SPAWN [LOCATIONNAME] SET
    					 */

        					if (player.isOp()) {

        						// Any name containing "?" is refused, not only "?" itself, so the
        						// listing keyword can never collide with a stored name.
        						if (!args[0].contains("?")) {

		        					// get the location to define this new spawn point at
		        					Location location = player.getLocation();

		        					// check whether this spawn location already exists
		        					found = false;
			        				// SQLite compares the primary key case-sensitively, so this
			        				// lookup is what keeps names unique regardless of case.
			        				statement = connection.prepareStatement("select * from spawn where lower(name)=?; ");
			        				statement.setString(1, ampEncode(args[0].toLowerCase().trim()));
			        				data = sqlQuery(connection, statement);
			        				while (data.next()) {
			        					// is this the name we are trying to locate?
			        					if (ampDecode(data.getString("name")).equalsIgnoreCase(args[0])) {
			        						found = true;
											player.sendMessage("<SPAWN> Alternate spawn '" + ampDecode(data.getString("name")) + "' already exists. ");
			        					} // end if
			        				} // end while
			        				if (!found) {

			        					// it does not exist, so add the new spawn location
			            				statement = connection.prepareStatement("insert into spawn values(?, ?, ?, ?, ?);");
			        					// Column order must match the create table: name, world,
			        					// locx, locy, locz. The name keeps the player's casing;
			        					// only lookups lower it.
			        					statement.setString(1, ampEncode(args[0].trim()));
			        					statement.setString(2, ampEncode(location.getWorld().getName()));
			        					statement.setDouble(3, location.getX());
			        					statement.setInt(4, location.getBlockY());
			        					statement.setDouble(5, location.getZ());
			        					// sqlUpdate swallows failures, so reading the row back
			        					// below is the only check that the insert took place.
			        					sqlUpdate(connection, statement);

			        					// confirm the spawn exists
			            				statement = connection.prepareStatement("select * from spawn where lower(name)=?; ");
			            				statement.setString(1, ampEncode(args[0].toLowerCase().trim()));
			            				data = sqlQuery(connection, statement);
			        	        		while (data.next()) {

			    	        				// is this the name we are trying to locate?
			    	        				if (ampDecode(data.getString("name")).equalsIgnoreCase(args[0])) {

		    	        						// we found the correct spawn location
				        	        			found = true;
				        	        			// The confirmation prints x and z as whole numbers
				        	        			// while the stored values keep their fractions, so
				        	        			// 12.7 is shown as 12.
				        	        			player.sendMessage(
						        					"<SPAWN> " +
				    	        					"Alternate spawn '" + ampDecode(data.getString("name")) + "' " +
				    	        					"in world '" + ampDecode(data.getString("world")) + "' " +
				    	        					"at (" + data.getInt("locx") + ", " + data.getInt("locy") + ", " + data.getInt("locz") + ") defined.  " +
				    	        					"You can remove it with '/SPAWN " + ampDecode(data.getString("name")) + " REMOVE'. ");
			    	        				} // end if

			    	        			} // end while

			            				// if we get this far, the spawn location could not be added to the database
			        	        		if (!found) player.sendMessage("<SPAWN> Unable to define alternate spawn location '" + args[0] + "'. ");

			        				} // end if

        						} else {
									player.sendMessage("<SPAWN> '?' is not a valid spawn location name. ");
        						} // end if

        					} else {
								// only OPs can define a new spawn location
								player.sendMessage("<SPAWN> You must be OP to set a new spawn location. ");
        					} // end if

        				} else if (args[1].equalsIgnoreCase("remove")) {

        					/*
        					 * Command:
        					 *
        					 *   SPAWN [LOCATIONNAME] REMOVE
    					 */

        					if (player.isOp()) {

        						// check to see if this spawn exists
        						statement = connection.prepareStatement("select * from spawn where lower(name)=?; ");
        						statement.setString(1, ampEncode(args[0].toLowerCase().trim()));
        						data = sqlQuery(connection, statement);

	        					found = false;
        			    		while (data.next()) {

        	        				// make sure the decoded name matches the requested name
        	        				if (ampDecode(data.getString("name")).equalsIgnoreCase(args[0])) {

										// we found the correct spawn location name to remove
			        					found = true;

			        					// delete the spawn location
										statement = connection.prepareStatement("delete from spawn where lower(name)=?; ");
										// This deletes every row whose lowered name matches, which
										// is the one row found above.
										statement.setString(1, ampEncode(args[0].toLowerCase().trim()));
										sqlUpdate(connection, statement);

										// confirm the spawn is gone
										statement = connection.prepareStatement("select * from spawn where lower(name)=?; ");
										// As with SET, sqlUpdate hides failures, so the row is
										// read again to choose which message to send.
										statement.setString(1, ampEncode(args[0].toLowerCase().trim()));
										ResultSet data2 = sqlQuery(connection, statement);
										boolean found2 = false;
										while (data2.next()) {
											if (ampDecode(data2.getString("name")).equalsIgnoreCase(args[0])) {
												found2 = true;
											} // end if
										} // end while

										if (found2) {
											player.sendMessage("<SPAWN> Unable to remove alternate spawn '" + args[0] + "'. ");
										} else {
											player.sendMessage("<SPAWN> Alternate spawn '" + args[0] + "' removed. ");
										} // end if

			        				} // end if

			        			} // end while

        			    		// if we get this far, we could not find the spawn to delete
        	        			if (!found) player.sendMessage("<SPAWN> Alternate spawn '" + args[0] + "' not found. ");

        					} else {
    							// only OPs can remove a spawn location
    							player.sendMessage("<SPAWN> You must be OP to remove a spawn location. ");
        					} // end if

        				} // end if

        			} else if (args.length > 2) {

        				// not a valid number of parameters; alert the player
        				player.sendMessage(
    						"<SPAWN> " +
    						"'" + args[2] + "' is not a valid option.  " +
    						"Issue '/SPAWN' to warp to the primary spawn location.  " +
    						"Issue '/SPAWN [name]' to warp to an alternate spawn location.  " +
    						"Issue '/SPAWN [name] SET' to set a new spawn location.  " +
    						"Issue '/SPAWN [name] REMOVE' to remove a spawn location. ");

        			} // end if

        		} catch (Exception oops) {
        			// exception!
        			logger.info("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
            		// Any failure ends here, including a null connection or result set. The
            		// command still returns true, so no usage text is shown.
            		oops.printStackTrace(System.err);
        		} finally {
        			// close off DB connection
        			sqlclose(connection);
        		} // end try / catch / finally

        	} else {
        		// warn the users this cannot be issued from the command line
        		sender.sendMessage("[" + pdfFile.getName() + "] This command can only be issued by a player in the game. ");
        	} // end if

        	return true;

        } // end if

		return false;

	} // end onCommand


	// replace special characters with named entity strings before storing them in the database
	private String ampEncode(String string)  {

		// ampersands first, in one pass, so a name that already holds an entity string comes back as typed
		string = string.replace("&", "&amp;");
		// The '&' step above uses String.replace because findReplace would loop forever on it,
		// since "&amp;" itself contains "&". None of the replacements below contain their own
		// search text. For example, "a b?" is stored as "a&space;b&quest;".
		string = findReplace(string, "<", "&lt;");
		string = findReplace(string, ">", "&gt;");
		string = findReplace(string, "(", "&lparen;");
		string = findReplace(string, ")", "&rparen;");
		string = findReplace(string, "'", "&apost;");
		string = findReplace(string, "\"", "&quote;");
		string = findReplace(string, "\\", "&bslash;");
		string = findReplace(string, "/", "&slash;");
		string = findReplace(string, " ", "&space;");
		string = findReplace(string, ",", "&comma;");
		string = findReplace(string, "%", "&percent;");
		string = findReplace(string, "-", "&ndash;");
		string = findReplace(string, "?", "&quest;");

		return string;

	} // end ampEncode


	// turn the named entity strings written by ampEncode back into the original characters
	private String ampDecode(String string)  {

		// Only ampEncode writes entity text, because it turned every typed '&' into "&amp;". So a
		// player who types "&lt;" has it stored as "&amp;lt;", and it comes back here as "&lt;".
		string = findReplace(string, "&lt;", "<");
		string = findReplace(string, "&gt;", ">");
		string = findReplace(string, "&lparen;", "(");
		string = findReplace(string, "&rparen;", ")");
		string = findReplace(string, "&apost;", "'");
		string = findReplace(string, "&quote;", "\"");
		string = findReplace(string, "&bslash;", "\\");
		string = findReplace(string, "&slash;", "/");
		string = findReplace(string, "&space;", " ");
		string = findReplace(string, "&comma;", ",");
		string = findReplace(string, "&percent;", "%");
		string = findReplace(string, "&ndash;", "-");
		string = findReplace(string, "&quest;", "?");

		// ampersands last, in one pass, as ampEncode wrote them first
		string = string.replace("&amp;", "&");

		return string;

	} // end ampDecode


	// replace every occurrence of one string with another
	private String findReplace(String string, String find, String replace) {

		// local variables
		boolean finding = false;
		int stringIx = 0;

		// set finding flag so we know to keep running
		finding = true;
		// Each pass rescans the whole string from the start, so find must be non-empty and must
		// not occur in replace, or the loop never ends. A match formed where replace meets the
		// neighbouring text is replaced as well.
		while (finding) {
			stringIx = string.indexOf(find);
			if (stringIx >= 0) {
				if (stringIx == 0 && stringIx + find.length() >= string.length()) {
					// replace the entire string
					string = replace;
				} else if (stringIx == 0) {
					// replace the start of the string
					string = replace + string.substring(find.length(), string.length());
				} else if (stringIx + find.length() > string.length()) {
					// replace the end of the string
					string = string.substring(0, stringIx) + replace;
				} else {
					// replace the middle of the string
					string = string.substring(0, stringIx) + replace + string.substring(stringIx+find.length(), string.length());
				} // end if
			} else {
				// could not find any more matching strings; we are done searching
				finding = false;
			} // end if

		} // end while

		return string;

	} // end findReplace

} // end MyPlugin
