package com.mivorio.dev137436.app238723;

/**
 * Radio55572's progress tick: shows the service's play position in the seek bar and the time
 * view, and posts itself again a second later while the service plays.
 */
final class Radio55572ProgressRunnable implements Runnable {
	final Radio55572 radio;

	Radio55572ProgressRunnable(Radio55572 r) {
		radio = r;
	}

	public final void run() {
		if (radio.audioService != null) {
			// -1 means no position is known, which is shown as 0:00.
			int position = radio.audioService.getPosition();

			if (radio.seekBar != null)
				radio.seekBar.setProgress(position);

			radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");

			// Ticks are posted on timeCurrentView, so without it, or once playback stops, they
			// end.
			if (radio.audioService.isPlaying() && radio.timeCurrentView != null)
				radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
		}
	}
}
