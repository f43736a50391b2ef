package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the info dialog is cancelled.
 */
final class Radio19775TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio19775 activity;

	Radio19775TrackInfoCancelListener(Radio19775 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Back presses and outside taps cancel the dialog and end here rather than in the OK
		// listener, so both listeners clear the flag.
		activity.showingTrackInfo = false;
	}
}
