package com.mivorio.dev137436.app238723;

import android.widget.Toast;

/**
 * Drops Radio55572's progress dialog and tells the user the track info could not be fetched.
 */
final class TrackInfoErrorRunnable3 implements Runnable {
	final Radio55572 radio;

	TrackInfoErrorRunnable3(Radio55572 r) {
		radio = r;
	}

	public final void run() {
		// removeDialog rather than dismiss, so the next showDialog with this id builds it again.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
