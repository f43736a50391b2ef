package com.mivorio.dev137436.app238723;

import android.view.View;

/**
 * Shows and hides Radio55572's time view in turn on each run, so the progress timer makes it
 * blink.
 */
final class BlinkRunnable8 implements Runnable {
	final Radio55572 radio;

	BlinkRunnable8(Radio55572 r) {
		radio = r;
	}

	public final void run() {
		// Without a time view, nothing changes, not even the flag.
		if (radio.timeCurrentView != null) {
			// INVISIBLE keeps the view's layout space while it is hidden.
			radio.timeCurrentView.setVisibility(radio.unusedFlag ? View.VISIBLE : View.INVISIBLE);
			// Flipped after each run: true means the view is hidden now, so the next run shows it.
			radio.unusedFlag = !radio.unusedFlag;
		}
	}
}
