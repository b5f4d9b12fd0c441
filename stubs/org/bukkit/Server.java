package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Minecraft server, which can't be had here: enables the plug-in that plugin.yml
 * names and takes the console lines that the README lists from standard input. The players seen
 * and the operators are kept in players.txt and ops.txt in the working folder.
 */
public class Server {
	
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler(this);
	private final File playersFile = new File("players.txt");
	private final File opsFile = new File("ops.txt");
	private final Set<String> ops = new HashSet<String>();
	private final Map<String, Player> online = new HashMap<String, Player>();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			out.println("[console] " + message);
		}
	};
	private JavaPlugin plugin;
	
	public Server(PrintStream out) {
		this.out = out;
	}
	
	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				server.handle(line);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		server.stop();
	}
	
	public synchronized void start() throws Exception {
		Bukkit.setServer(this);
		ops.addAll(read(opsFile));
		String main = new PluginDescriptionFile(Server.class.getResourceAsStream("/plugin.yml")).getMain();
		plugin = (JavaPlugin) Class.forName(main).newInstance();
		plugin.onEnable();
	}
	
	public synchronized void stop() {
		scheduler.cancelTasks(plugin);
		plugin.onDisable();
	}
	
	public synchronized void handle(String line) throws Exception {
		String[] words = line.trim().split("\\s+", 2);
		if(words.length == 2 && words[0].equals("join"))
			join(words[1]);
		else if(words.length == 2 && words[0].equals("op") && ops.add(words[1]))
			append(opsFile, words[1]);
		else if(words.length == 2 && words[1].startsWith("/") && online.containsKey(words[0]))
			dispatchCommand(online.get(words[0]), words[1].substring(1));
		else
			dispatchCommand(console, line);
	}
	
	private void join(String name) throws Exception {
		// Whether a player has played before comes from the names in players.txt, whereas Bukkit
		// keeps its own player data.
		boolean playedBefore = read(playersFile).contains(name);
		Player player = new Player(name, playedBefore, ops, out);
		online.put(name, player);
		if(!playedBefore)
			append(playersFile, name);
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}
	
	private static List<String> read(File names) throws IOException {
		return names.exists() ? Files.readAllLines(names.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
	}
	
	private static void append(File names, String name) throws IOException {
		Files.write(names.toPath(), (name + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
	
	/**
	 * Knows only say and the commands and aliases listed in plugin.yml, whereas the real server
	 * runs any registered command and answers others with its own unknown-command text.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		String label = words[0].toLowerCase();
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if(label.equals("say")) {
			broadcastMessage(String.join(" ", args));
			return true;
		}
		for(Map.Entry<String, Map<String, Object>> command : plugin.getDescription().getCommands().entrySet()) {
			if(label.equals(command.getKey()) || ((List<?>) command.getValue().get("aliases")).contains(label)) {
				// The plug-in gets a new, empty Command rather than the registered one that Bukkit
				// passes.
				plugin.onCommand(sender, new Command(), label, args);
				return true;
			}
		}
		sender.sendMessage("Unknown command: " + label);
		return false;
	}
	
	public void broadcastMessage(String message) {
		// A broadcast is one printed line tagged [all], rather than a message sent to each player
		// and to the console.
		out.println("[all] " + message);
	}
	
	public CommandSender getConsoleSender() {
		return console;
	}
	
	public BukkitScheduler getScheduler() {
		return scheduler;
	}
	
	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
