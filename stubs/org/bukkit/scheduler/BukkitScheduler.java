package org.bukkit.scheduler;

import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler: repeating tasks on a timer, each run holding the server's
 * lock so that it never runs beside a console line. A tick is 50 ms.
 */
public class BukkitScheduler {
	
	private final Timer timer = new Timer(true);
	private final Object lock;
	
	public BukkitScheduler(Object lock) {
		this.lock = lock;
	}
	
	public void scheduleSyncRepeatingTask(JavaPlugin plugin, final Runnable task, long delay, long period) {
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				synchronized(lock) {
					task.run();
				}
			}
		}, delay * 50, period * 50);
	}
	
	public void cancelTasks(JavaPlugin plugin) {
		timer.cancel();
	}
}
