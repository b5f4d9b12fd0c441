package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for Bukkit's static entry point: hands each call on to the console server in
 * Server.java.
 */
public class Bukkit {
	
	private static Server server;
	
	public static void setServer(Server server) {
		Bukkit.server = server;
	}
	
	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}
	
	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		return server.dispatchCommand(sender, commandLine);
	}
	
	public static CommandSender getConsoleSender() {
		return server.getConsoleSender();
	}
	
	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}
	
	public static Server getServer() {
		return server;
	}
}
