package org.bukkit;

/**
 * Stand-in for Bukkit's chat colours: only the translation of alternate colour codes.
 */
public class ChatColor {
	
	private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
	
	// The alternate character before a colour or format code becomes '§'.
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] chars = textToTranslate.toCharArray();
		for(int i = 0; i < chars.length - 1; i++) {
			if(chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) != -1)
				chars[i] = '§';
		}
		return new String(chars);
	}
}
