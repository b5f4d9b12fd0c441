/*
 * Runs the plug-in inside the console Server and checks what it prints, along with the config.yml
 * and data.yml it leaves under plugins/PramsPlayerCounter. type starts a server on first use and
 * feeds it console lines such as join NAME, op NAME and NAME /command. stop ends that server and
 * clears the field, so the next type starts a fresh one, which is how the tests restart. clean
 * deletes every saved file first, so counts, known players and operators start empty in each test.
 */
package me.lannotro.PramsPlayerCounter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives the plug-in through the stand-in server, as its console does, in the working folder.
class PramsPlayerCounterTest {
	
	static final String NO_PERMISSION = "§8[§cPramsPlayerCounter§8] §cYou do not have permissions to this command!\n";
	/**
	 * Reset only when a server starts, so it holds everything printed since then, not just the
	 * lines of the latest type call.
	 */
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	Server server;
	
	@BeforeEach
	void clean() {
		file("config.yml").delete();
		file("data.yml").delete();
		new File("players.txt").delete();
		new File("ops.txt").delete();
	}
	
	File file(String name) {
		return new File("plugins/PramsPlayerCounter", name);
	}
	
	void write(String name, String text) throws Exception {
		file(name).getParentFile().mkdirs();
		Files.write(file(name).toPath(), text.getBytes("UTF-8"));
	}
	
	String read(String name) throws Exception {
		return new String(Files.readAllBytes(file(name).toPath()), "UTF-8");
	}
	
	// Types the lines at the console, starting a server first if none runs, and returns all it printed.
	String type(String... lines) throws Exception {
		if(server == null) {
			printed.reset();
			// Autoflush makes each println reach the buffer at once, before type reads it.
			server = new Server(new PrintStream(printed, true, "UTF-8"));
			server.start();
		}
		for(String line : lines)
			server.handle(line);
		return printed.toString("UTF-8");
	}
	
	void stop() {
		server.stop();
		server = null;
	}
	
	@Test
	void startKeepsSettingsAddsDefaultsAndLoadsCounts() throws Exception {
		write("config.yml", "Settings:\n  FormatNumbers: false\n");
		write("data.yml", "UniqueJoins: 1233\nTotalJoins: 1999\n");
		// Stored 1233 and 1999 plus Alice's first join give 1234 and 2000, written without commas
		// because FormatNumbers is off.
		assertTrue(type("join Alice").contains("§7Unique joins: §a1234 §7Total joins: §a2000\n"));
		// The user's value must survive the save while the jar's default interval is added beside
		// it.
		assertTrue(read("config.yml").contains("FormatNumbers: false") && read("config.yml").contains("TimeInMS: 300000"));
		stop();
	}
	
	@Test
	void countsUniqueAndTotalJoinsAcrossRestarts() throws Exception {
		// Alice joins twice and Bob once, which makes two unique and three total joins, written
		// when the server stops.
		type("op Alice", "join Alice", "join Bob", "join Alice");
		stop();
		assertTrue(read("data.yml").contains("UniqueJoins: 2\nTotalJoins: 3"));
		// After the restart Alice is known from players.txt and is still an operator from ops.txt,
		// so only the total grows, to 4, and no welcome is broadcast.
		String printed = type("join Alice", "Alice /ppc");
		assertFalse(printed.contains("[all]"));
		assertTrue(printed.contains("Unique Joins: §72\n") && printed.contains("Total Joins: §74\n"));
		stop();
	}
	
	@Test
	void greetsFirstJoinWithFormattedCounts() throws Exception {
		write("data.yml", "UniqueJoins: 1233\nTotalJoins: 1999\n");
		String printed = type("join Alice");
		assertTrue(printed.contains("§6§lWelcome §eAlice§6§l!\n[all] "));
		// With default settings the counts get thousands separators.
		assertTrue(printed.contains(" §7Unique joins: §a1,234 §7Total joins: §a2,000\n"));
		stop();
	}
	
	@Test
	void runsCommandsAsConsoleOnFirstJoinOnly() throws Exception {
		write("config.yml", "Settings:\n  NewPlayer:\n    SendMessages: false\n    RunCommands: true\n");
		// The only output is the broadcast from the configured command, and the second join of a
		// known player prints nothing.
		assertEquals("[all] Alice is new player number 1\n", type("join Alice", "join Alice"));
		stop();
	}
	
	@Test
	void showsCentredStatsAndHelpOnlyWithPermission() throws Exception {
		// Bob is no operator, and the console's own ppc line prints nothing after his refusal, as
		// the endsWith check requires.
		String printed = type("op Alice", "join Alice", "Alice /pramsplayercounter", "join Bob", "Bob /ppc", "ppc");
		// Help lines are centred with leading spaces: 21 before the title and 37 before the
		// shorter /ppc line.
		assertTrue(printed.contains("[Alice]" + String.format("%21s", "") + "§6§lPramsPlayerCounter Help\n"));
		assertTrue(printed.contains("[Alice]" + String.format("%37s", "") + "§e/ppc\n"));
		assertTrue(printed.endsWith("[Bob] " + NO_PERMISSION));
		stop();
	}
	
	@Test
	void reloadKeepsUnsavedJoinsAndAppliesSettings() throws Exception {
		assertTrue(type("op Alice", "join Alice", "join Bob", "Bob /ppc reload").endsWith("[Bob] " + NO_PERMISSION));
		write("config.yml", "Settings:\n  NewPlayer:\n    Messages:\n    - Hello %player%\n");
		// The reload kept the two joins that were not yet saved, and Carol's first join uses the
		// message just read from the file.
		String printed = type("Alice /ppc reload", "Alice /ppc", "join Carol");
		assertTrue(printed.contains("Total Joins: §72\n") && printed.endsWith("[all] Hello Carol\n"));
		stop();
	}
	
	@Test
	void savesCountsAtIntervals() throws Exception {
		// A 100 ms interval, so the 500 ms sleep leaves room for several saves.
		write("config.yml", "Settings:\n  SaveAtIntervals:\n    TimeInMS: 100\n");
		type("join Alice", "join Bob");
		Thread.sleep(500);
		// Read under the server's lock, so not while a save is writing the file.
		synchronized(server) {
			assertTrue(read("data.yml").contains("UniqueJoins: 2"));
		}
		stop();
	}
	
	@Test
	void cooldownBlocksItsKeyUntilItEnds() throws Exception {
		// The second call falls inside the first 100 ms and is refused, and after 150 ms the key
		// is free again.
		assertTrue(GlobalCooldowns.tryCooldown("test", 100));
		assertFalse(GlobalCooldowns.tryCooldown("test", 100));
		Thread.sleep(150);
		assertTrue(GlobalCooldowns.tryCooldown("test", 100));
	}
}
