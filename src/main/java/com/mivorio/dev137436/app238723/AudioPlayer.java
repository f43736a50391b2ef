package com.mivorio.dev137436.app238723;

import android.media.MediaPlayer;

/**
 * AudioService's MediaPlayer, which also knows whether its loaded track allows an operation: a
 * live stream (no duration) cannot seek.
 */
class AudioPlayer extends MediaPlayer {
	boolean prepared;

	boolean supports(PlayerCapability capability) {
		switch (capability) {
		case SEEK_TO:
			return prepared && getDuration() > 0;
		default:
			return false;
		}
	}
}
