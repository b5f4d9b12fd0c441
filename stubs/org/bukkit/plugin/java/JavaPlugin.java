package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for Bukkit's plug-in base class: its fields, read from plugin.yml, are set before a
 * subclass's. config.yml in plugins/NAME takes its defaults from the jar's.
 */
public class JavaPlugin {
	
	/**
	 * Filled by the constructor itself, while Bukkit's constructor refuses any plug-in not loaded
	 * by its plug-in class loader.
	 */
	private final PluginDescriptionFile description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
	private final File dataFolder = new File("plugins", description.getName());
	private final File configFile = new File(dataFolder, "config.yml");
	private FileConfiguration config;
	
	public void onEnable() {
	}
	
	public void onDisable() {
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		return false;
	}
	
	public PluginDescriptionFile getDescription() {
		return description;
	}
	
	public File getDataFolder() {
		return dataFolder;
	}
	
	public Server getServer() {
		return Bukkit.getServer();
	}
	
	public FileConfiguration getConfig() {
		if(config == null)
			reloadConfig();
		return config;
	}
	
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(configFile);
		config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8)));
	}
	
	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
}
