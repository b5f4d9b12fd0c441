/*
 * Counts first-time joins in a config-stored total, greets each newcomer with configured lines,
 * and offers a command that reloads the config and shows the total. Enabling starts stats
 * submission, fills in default config keys and registers this object as the join listener, so join
 * handling and the command share one config.
 */
package me.lannotro.PramsPlayerCounter;

import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	public final Logger logger = Logger.getLogger("Minecraft");
	public static Main plugin;
	
	public void onEnable() {
		try {
			// If stats start-up throws IOException, the error is only printed and enabling
			// continues.
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
			System.out.println("Error Submitting stats!");
		}
		logger.info("PramsPlayerCounter Has Been Enabled!");
		// Copying defaults and then saving writes any keys missing from the file.
		getConfig().options().copyDefaults(true);
		getServer().getPluginManager().registerEvents(this, this);
		saveConfig();
	}
	public void onDisable() {
		logger.info("PramsPlayerCounter Has Been Disabled!");
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.info(String.format("[%s] Disabled Version %s", pdfFile.getName(), pdfFile.getVersion()));
	}
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player player = e.getPlayer();
		// Only players with no earlier data are counted and greeted.
		if(!player.hasPlayedBefore()) {
			// A missing key reads as 0, so the first newcomer sees 1.
			int PlayersJoined = getConfig().getInt("DoNotEdit.PlayersJoined");
			PlayersJoined += 1;
			for(String message : getConfig().getStringList("Settings.General.NewPlayerFormat")) {
				if(message.contains("%Player%")) {
					message = message.replaceAll("%Player%", player.getName());
				}
				// The count is read and raised once per first join, before the loop, so every line
				// containing this placeholder shows and saves the same number.
				if(message.contains("%PlayersJoined%")) {
					message = message.replaceAll("%PlayersJoined%", PlayersJoined+"");
					// The total is stored only from a line holding the placeholder, so a format
					// without it leaves the saved count unchanged.
					getConfig().set("DoNotEdit.PlayersJoined", PlayersJoined);
					saveConfig();
				}
				if(message.contains("&")) {
					// Turns the ampersand into the section sign that chat uses for colour codes.
					message = message.replaceAll("&", "§");
				}
				// A line such as "Hi\nBye" becomes two chat messages.
				String[] messages = message.split("\\n");
				if(getConfig().getBoolean("Settings.General.ShowMessageToEveryone")) {
					for(String s : messages) {
						Bukkit.broadcastMessage(s);
					}
				}else{
					for(String s : messages) {
						player.sendMessage(s);
					}
				}
			}
		}
	}
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if(commandLabel.equalsIgnoreCase("pramsplayercounter") || commandLabel.equalsIgnoreCase("ppc")) {
			// Console and other non-player senders reload without a permission check and are not
			// shown the count.
			if(!(sender instanceof Player)) {
				reloadConfig();
				sender.sendMessage("[PramsPlayerCounter] Config Reloaded!");
				return true;
			}
			Player player = (Player)sender;
			if(!player.hasPermission("pramsplayercounter.reload")) {
				player.sendMessage("&8[&cPramsPlayerCounter&8] &cYou do not have permissions to this command!".replaceAll("&", "§"));
				return true;
			}
			reloadConfig();
			
			player.sendMessage("&8[&cPramsPlayerCounter&8] &cConfig reloaded!".replaceAll("&", "§"));
			
			// Read after the reload, so the total shown is the one in the file.
			int PlayersJoined = getConfig().getInt("DoNotEdit.PlayersJoined");
			player.sendMessage(("&8[&cPramsPlayerCounter&8] &7Players joined: &a"+PlayersJoined).replaceAll("&", "§"));
			return true;
		}
		return false;
	}
}
