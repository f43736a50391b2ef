package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up audio focus for AudioService and passes focus changes on to it.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager audioManager;
	private final AudioService service;

	AudioFocusHelper(Context context, AudioService service) {
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.service = service;
	}

	/** True when focus was granted for the given stream (e.g. AudioManager.STREAM_MUSIC, 3). */
	boolean requestFocus(int streamType) {
		// Asks for lasting focus (AUDIOFOCUS_GAIN); the answer is returned here, and later changes
		// arrive in onAudioFocusChange.
		return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	boolean abandonFocus() {
		// AudioService leaves its Focused state only when this returns true.
		return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			service.onGainedAudioFocus();
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// A full or a short loss both pause playback; only the short (TRANSIENT) one lets it
			// resume when focus returns.
			service.onLostAudioFocus(false, focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			// Playback may go on quietly, and the loss counts as short.
			service.onLostAudioFocus(true, true);
			break;
		default:
			break;
		}
	}
}
