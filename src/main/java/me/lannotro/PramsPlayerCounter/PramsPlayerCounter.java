/*
 * Keeps two join counters, total joins and first-time joins, persists them to data.yml in the
 * plugin folder, and announces new players through configurable broadcasts and console commands.
 * Startup writes the default config, loads the counters and settings through loadEverything, then
 * schedules repeating saves. Each join updates the counters in memory, and disk is written on a
 * timer, on disable, on reload and after joins the cooldown allows. The /ppc command shows the
 * stats, and /ppc reload saves the counts, rereads config.yml and reloads both settings and
 * counts.
 */
package me.lannotro.PramsPlayerCounter;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PramsPlayerCounter extends JavaPlugin implements Listener {
	
	public final Logger logger = Logger.getLogger("Minecraft");
	public static PramsPlayerCounter plugin;
	String savePath = getDataFolder() + File.separator + "data.yml";
	
	int uniqueCount = 0;
	int totalJoinCount = 0;
	
	/**
	 * Default of 300,000 ms (five minutes); loadEverything replaces it with the config value
	 * before onEnable schedules the task.
	 */
	int saveIntervalInMS = 5 * 60 *1000;
	boolean doSendMessages = false;
	boolean doRunCommands = false;
	boolean saveAtIntervals = true;
	boolean doFormatNumbers = true;
	
	/**
	 * Both lists are filled from config by loadEverything and read in order on each first join.
	 */
	ArrayList<String> messagesToSendOnUniqueJoin = new ArrayList<String>();
	ArrayList<String> commandsToSendOnUniqueJoin = new ArrayList<String>();
	
	public void onEnable(){
		logger.info("PramsPlayerCounter Has Been Enabled!");
		getConfig().options().copyDefaults(true);
		getServer().getPluginManager().registerEvents(this, this);
        saveConfig();
        // Must run before the scheduling below, since saveAtIntervals and saveIntervalInMS are
        // only read from config here; with the default 300,000 ms the task starts after 6,000
        // ticks and repeats every 6,000.
        loadEverything();
		// The interval is given in ticks of 50 ms.
		if(saveAtIntervals)
			Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
				public void run() {
					saveEverything();
				}
			}, saveIntervalInMS / 50, saveIntervalInMS / 50);
	}
	
	public void onDisable(){
		logger.info("PramsPlayerCounter Has Been Disabled!");
		logger.info(String.format("[%s] Disabled Version %s", getDescription().getName(), getDescription().getVersion()));
		// Final write so joins counted since the last timed or join save are kept.
		saveEverything();
	}
	
	// ---------- Data Save & Load Stuff Here ------------ \\
	
	public File getRawDataFile() {
		return new File(savePath);
	}
	
	/**
	 * A missing file is created empty first, so a fresh install loads an empty YAML and every
	 * counter falls back to its default.
	 */
	public YamlConfiguration getDataYaml() {
		File file = getRawDataFile();
		if(!(file.exists())) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return YamlConfiguration.loadConfiguration(file);
	}
	
	public void saveDataFile(YamlConfiguration dataFile) {
		try {
			// Failures are only printed, so callers go on with the counts still in memory.
			dataFile.save(getRawDataFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// ---------- Extra Stuff Here ------------ \\
	
	public String format(String string) {
		return ChatColor.translateAlternateColorCodes('&', string);
	}
	
	// Prepends spaces so the message appears centered in the default chat width.
	public String center(String message) {
		message = format(message);
	    int messagePxSize = 0;
	    boolean previousCode = false;
	    boolean isBold = false;
	    for (char c : message.toCharArray()) {
	        // A section sign starts a colour code and the character after it is the code itself,
	        // so neither is measured.
	        if (c == '§') {
	            previousCode = true;
	        } else if (previousCode) {
	            previousCode = false;
	            // Bold is set only by the l code, and any other code after it turns bold off
	            // again.
	            if (c == 'l' || c == 'L') {
	                isBold = true;
	            } else
					isBold = false;
	        } else {
	            DefaultFontInfo dFI = DefaultFontInfo.getDefaultFontInfo(c);
	            messagePxSize += isBold ? dFI.getBoldLength() : dFI.getLength();
	            // One extra pixel per glyph for the gap between characters.
	            messagePxSize++;
	        }
	    }
	    int halvedMessageSize = messagePxSize / 2;
	    // Padding needed to move the text's midpoint to 154 px; a text measuring 100 px leaves 154
	    // - 50 = 104 px to fill, and text wider than 308 px gets no padding.
	    int toCompensate = 154 - halvedMessageSize;
	    int spaceWidth = DefaultFontInfo.SPACE.getLength() + 1;
	    int compensated = 0;
	    StringBuilder sb = new StringBuilder();
	    // Whole spaces are added until the gap is reached or passed, so the text may sit up to one
	    // space width right of true centre.
	    while (compensated < toCompensate) {
	    	sb.append(" ");
	    	compensated += spaceWidth;
	    }
	    return sb.toString() + message;
	}
	
	public void sendMessage(CommandSender sender, String messageString) {
		if(sender == null)
			return;
		if(messageString.equals(""))
			return;
		ArrayList<String> messages = new ArrayList<String>();
		// The pipe is a literal line break, so each piece becomes its own chat line; a piece such
		// as "&7" with no text shows as an empty spacer line.
		if(messageString.contains("|")) {
			String tempSplit[] = messageString.split("[|]");
			for(String message : tempSplit) {
				messages.add(message);
			}
		} else 
			messages.add(messageString);
		for(String message : messages) {
			if(message.contains("%CENTER%")) {
				// Every %CENTER% marker in the piece is removed, wherever it appears, and the
				// piece is centred.
				message = message.replaceAll("%CENTER%", "");
				sender.sendMessage(center(message));
			} else {
				sender.sendMessage(format(message));
			}
		}
	}
	
	/**
	 * Same splitting and centring as sendMessage, but sent to every online player through a
	 * broadcast.
	 */
	public void sendBroadcast(String messageString) {
		if(messageString.equals(""))
			return;
		ArrayList<String> messages = new ArrayList<String>();
		if(messageString.contains("|")) {
			String tempSplit[] = messageString.split("[|]");
			for(String message : tempSplit) {
				messages.add(message);
			}
		} else 
			messages.add(messageString);
		for(String message : messages) {
			if(message.contains("%CENTER%")) {
				message = message.replaceAll("%CENTER%", "");
				Bukkit.broadcastMessage(center(message));
			} else {
				Bukkit.broadcastMessage(format(message));
			}
		}
	}
	
	public String formatNumber(int number) {
        NumberFormat formatter = NumberFormat.getInstance(new Locale("en_US"));
    	return formatter.format(number);
    }
	
	public void saveEverything() {
		YamlConfiguration dataFile = getDataYaml();
		dataFile.set("UniqueJoins", uniqueCount);
		dataFile.set("TotalJoins", totalJoinCount);
		saveDataFile(dataFile);
	}
	
	/**
	 * Counts default to 0 and settings to the same defaults as the fields when keys are missing.
	 */
	public void loadEverything() {
		YamlConfiguration dataFile = getDataYaml();
		uniqueCount = dataFile.getInt("UniqueJoins", 0);
		totalJoinCount = dataFile.getInt("TotalJoins", 0);
		FileConfiguration config = getConfig();
		doSendMessages = config.getBoolean("Settings.NewPlayer.SendMessages", false);
		doRunCommands = config.getBoolean("Settings.NewPlayer.RunCommands", false);
		saveAtIntervals = config.getBoolean("Settings.SaveAtIntervals.Enabled", true);
		saveIntervalInMS = config.getInt("Settings.SaveAtIntervals.TimeInMS", 5*60*1000);
		doFormatNumbers = config.getBoolean("Settings.FormatNumbers", true);
		// The lists are cleared before refilling so a reload replaces entries rather than
		// appending duplicates.
		messagesToSendOnUniqueJoin.clear();
		if(config.isSet("Settings.NewPlayer.Messages"))
			for(String s : config.getStringList("Settings.NewPlayer.Messages"))
				messagesToSendOnUniqueJoin.add(s);
		commandsToSendOnUniqueJoin.clear();
		if(config.isSet("Settings.NewPlayer.Commands"))
			for(String c : config.getStringList("Settings.NewPlayer.Commands"))
				commandsToSendOnUniqueJoin.add(c);
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player player = e.getPlayer();
		// Every join is counted, while uniqueCount only rises for players the server has no record
		// of.
		totalJoinCount++;
		if(!(player.hasPlayedBefore())) {
			uniqueCount++;
			if(doSendMessages)
				if(!messagesToSendOnUniqueJoin.isEmpty()) {
					for(String message : messagesToSendOnUniqueJoin) {
						if(message.contains("%player%")) {
							// Placeholders are filled with counts already incremented for this
							// join, so the first new player on an empty server sees 1.
							message = message.replaceAll("%player%", player.getName());
						}
						if(message.contains("%unique_joins%")) {
							String countString = doFormatNumbers ? formatNumber(uniqueCount) : uniqueCount + "";
							message = message.replaceAll("%unique_joins%", countString);
						}
						if(message.contains("%total_joins%")) {
							String countString = doFormatNumbers ? formatNumber(totalJoinCount) : totalJoinCount + "";
							message = message.replaceAll("%total_joins%", countString);
						}
						message = ChatColor.translateAlternateColorCodes('&', message);
						// The message can still hold pipes and %CENTER%, which sendBroadcast
						// splits and centres.
						sendBroadcast(message);
					}
				}
			if(doRunCommands)
				if(!commandsToSendOnUniqueJoin.isEmpty()) {
					for(String command : commandsToSendOnUniqueJoin) {
						if(command.contains("%player%")) {
							command = command.replaceAll("%player%", player.getName());
						}
						if(command.contains("%unique_joins%")) {
							String countString = doFormatNumbers ? formatNumber(uniqueCount) : uniqueCount + "";
							command = command.replaceAll("%unique_joins%", countString);
						}
						if(command.contains("%total_joins%")) {
							String countString = doFormatNumbers ? formatNumber(totalJoinCount) : totalJoinCount + "";
							command = command.replaceAll("%total_joins%", countString);
						}
						// Each command runs as the console, so the configured text needs no
						// leading slash.
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
					}
				}
		}
		// Saves only when tryCooldown returns true for key onJoin with 180,000 ms (three minutes);
		// otherwise the counts stay in memory until the next save.
		if(GlobalCooldowns.tryCooldown("onJoin", 3*60*1000L)) {
			saveEverything();
		}
	}
	
	@Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if(commandLabel.equalsIgnoreCase("pramsplayercounter") || commandLabel.equalsIgnoreCase("ppc")) {
			if(args.length == 0) {
				// Console senders skip this branch and reach return false, as do unknown
				// arguments.
				if(sender instanceof Player) {
					Player player = (Player) sender;
					if(!(player.hasPermission("pramsplayercounter.help"))) {
						sendMessage(player, "&8[&cPramsPlayerCounter&8] &cYou do not have permissions to this command!");
						return true;
					}
					String uniqueString = doFormatNumbers ? formatNumber(uniqueCount) : uniqueCount + "";
					String totalString = doFormatNumbers ? formatNumber(totalJoinCount) : totalJoinCount + "";
					// Sent as one string split on pipes into centred lines; the "|&7|" piece
					// leaves a blank line between the stats and help sections.
					sendMessage(player, "%CENTER%&6&lPramsPlayerCounter Stats|"
											+ "%CENTER%&eUnique Joins: &7" + uniqueString + "|"
											+ "%CENTER%&eTotal Joins: &7" + totalString + "|&7"
											+ "|%CENTER%&6&lPramsPlayerCounter Help"
											+ "|%CENTER%&e/ppc"
											+ "|%CENTER%&e/ppc reload");
					return true;
				}
			} else 
				if(args.length == 1)
					if(args[0].equalsIgnoreCase("reload"))
						if(sender instanceof Player) {
							Player player = (Player) sender;
							if(!(player.hasPermission("pramsplayercounter.reload"))) {
								sendMessage(player, "&8[&cPramsPlayerCounter&8] &cYou do not have permissions to this command!");
								return true;
							}
							// Counts are saved first, so loadEverything reads back the joins since the last save.
							saveEverything();
							reloadConfig();
							loadEverything();
							sendMessage(player, "&8[&cPramsPlayerCounter&8] &cConfig reloaded!");
							return true;
						}
		}
		return false;
	}

}
