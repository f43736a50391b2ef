package com.mivorio.dev137436.app238723;

import android.media.MediaPlayer;

/**
 * AudioService's MediaPlayer, which also knows whether it is prepared and whether its track
 * allows an operation: a live stream (no duration) cannot seek.
 */
class AudioPlayer extends MediaPlayer {
	boolean prepared;

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		super.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Set before the listener runs, so onPrepared may already call supports() or read
				// the position.
				prepared = true;
				listener.onPrepared(mp);
			}
		});
	}

	boolean supports(PlayerCapability capability) {
		switch (capability) {
		case SEEK_TO:
			// A live stream reports no positive duration, so it cannot seek.
			return prepared && getDuration() > 0;
		default:
			return false;
		}
	}
}
