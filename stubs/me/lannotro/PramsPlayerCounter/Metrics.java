package me.lannotro.PramsPlayerCounter;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the stats client that Main starts: its server can't be reached from here, so it
 * sends nothing.
 */
public class Metrics {
	
	public Metrics(JavaPlugin plugin) throws IOException {
	}
	
	public void start() {
	}
}
