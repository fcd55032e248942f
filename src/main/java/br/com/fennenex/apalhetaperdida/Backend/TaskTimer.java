/*
 * Runs a stored callback once, after a millisecond delay, on this timer's own background thread.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import java.util.Timer;
import java.util.TimerTask;

public class TaskTimer extends Timer {

	private TimerTask task;
	private Runnable callback;
	private boolean running;

	public TaskTimer(Runnable callback) {
		super();

		this.callback = callback;
	}

	/**
	 * Cancels only the latest scheduled task; needs scheduleTask called first.
	 */
	public void cancelTask() {
			task.cancel();
	}

	public void scheduleTask(int delay) {
		schedule(task = new TimerTask() {

			@Override
			public void run() {
				callback.run();
				running = false;
			}
			
		}, delay);
	}
}
