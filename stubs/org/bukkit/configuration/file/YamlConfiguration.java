package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for Bukkit's YAML configuration; a missing file gives an empty one.
 */
public class YamlConfiguration extends FileConfiguration {
	
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if(file.exists()) {
			try {
				// Malformed YAML throws here, unlike Bukkit, which logs it and returns the empty
				// configuration.
				config.load(new StringReader(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}
	
	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		config.load(reader);
		return config;
	}
}
