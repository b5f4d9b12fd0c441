package me.lannotro.PramsPlayerCounter;

import java.util.HashMap;

public class GlobalCooldowns {
	
	private static HashMap<String, Long> cooldownEnds = new HashMap<String, Long>();
	
	/**
	 * True, and a cooldown of ms milliseconds starts for the key, when none is running for it;
	 * false while one runs.
	 */
	public static boolean tryCooldown(String key, long ms) {
		long now = System.currentTimeMillis();
		Long end = cooldownEnds.get(key);
		if(end != null && end > now)
			return false;
		cooldownEnds.put(key, now + ms);
		return true;
	}
}
