package org.bukkit.command;

/**
 * Stand-in for Bukkit's command: the plug-ins read nothing of it.
 */
public class Command {
}
