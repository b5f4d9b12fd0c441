package me.lannotro.PramsPlayerCounter;

/**
 * Widths in pixels of the characters of the default Minecraft chat font, grouped by width.
 * Characters of no group take the DEFAULT width.
 */
public enum DefaultFontInfo {
	
	SPACE(" ", 3),
	WIDTH_1("!,.:;i|'", 1),
	WIDTH_2("l`", 2),
	WIDTH_3("\"It[]", 3),
	WIDTH_4("()*<>fk{}", 4),
	WIDTH_6("@~", 6),
	DEFAULT("", 5);
	
	private final String characters;
	private final int length;
	
	DefaultFontInfo(String characters, int length) {
		this.characters = characters;
		this.length = length;
	}
	
	public int getLength() {
		return length;
	}
	
	// Bold makes every character but the space one pixel wider.
	public int getBoldLength() {
		if(this == SPACE)
			return length;
		return length + 1;
	}
	
	public static DefaultFontInfo getDefaultFontInfo(char c) {
		for(DefaultFontInfo dFI : values()) {
			if(dFI.characters.indexOf(c) != -1)
				return dFI;
		}
		return DEFAULT;
	}
}
