package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's player: an operator has every permission, any other player none, and
 * what is sent to the player is printed as [NAME] TEXT.
 */
public class Player implements CommandSender {
	
	private final String name;
	private final boolean playedBefore;
	private final Set<String> ops;
	private final PrintStream out;
	
	public Player(String name, boolean playedBefore, Set<String> ops, PrintStream out) {
		this.name = name;
		this.playedBefore = playedBefore;
		this.ops = ops;
		this.out = out;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean hasPlayedBefore() {
		return playedBefore;
	}
	
	public boolean hasPermission(String permission) {
		return ops.contains(name);
	}
	
	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}
}
