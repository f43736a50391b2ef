package com.mivorio.dev137436.app238723;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the Runnable it is given again and again on the main thread while started; the screens'
 * blink runnables flip the time view with it.
 */
final class ProgressTimer {
	static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Checked so that a task calling stop() itself is not posted again.
			if (running) {
				task.run();
				handler.postDelayed(this, INTERVAL_MILLIS);
			}
		}
	};

	ProgressTimer(Runnable task) {
		this.task = task;
	}

	/** Starts ticking; a timer already running keeps its rhythm. */
	void start() {
		if (!running) {
			running = true;
			// The first tick comes one interval after start, not at once.
			handler.postDelayed(tick, INTERVAL_MILLIS);
		}
	}

	void stop() {
		running = false;
		// Removing the pending tick stops it within the current interval.
		handler.removeCallbacks(tick);
	}
}
