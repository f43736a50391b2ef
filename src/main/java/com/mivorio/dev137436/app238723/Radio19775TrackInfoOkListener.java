package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the info dialog's button is pressed.
 */
final class Radio19775TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio19775 activity;

	Radio19775TrackInfoOkListener(Radio19775 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Pressing the button dismisses the dialog without cancelling it, so the cancel listener
		// does not run here.
		activity.showingTrackInfo = false;
	}
}
