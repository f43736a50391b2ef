package com.mivorio.dev137436.app238723;

/**
 * Updates the seek bar and elapsed time, and posts itself again every second while playing.
 */
final class Radio19775PositionUpdater implements Runnable {
	final Radio19775 activity;

	Radio19775PositionUpdater(Radio19775 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// With no service, nothing updates and no repost happens.
		if (activity.audioService != null) {
			int position = activity.audioService.getPosition();
			if (activity.seekBar != null) {
				activity.seekBar.setProgress(position);
			}
			// -1 means there is no position, shown as "0:00".
			activity.setElapsedText((position != -1) ? TimeFormatter.format(position) : "0:00");
			// Reposts only while playing; after a pause the loop ends until something posts
			// positionUpdater again.
			if (activity.audioService.isPlaying() && (activity.timeCurrentView != null)) {
				activity.timeCurrentView.postDelayed(activity.positionUpdater, 1000L);
			}
		}
	}
}
