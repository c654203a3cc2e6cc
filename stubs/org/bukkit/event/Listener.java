// stand-in for the Bukkit API: a class that listens for events
package org.bukkit.event;

public interface Listener {
} // end Listener
