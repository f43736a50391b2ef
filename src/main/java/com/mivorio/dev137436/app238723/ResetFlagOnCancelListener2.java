package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Clears Radio55572's track-info flag when the dialog is cancelled.
 */
final class ResetFlagOnCancelListener2 implements DialogInterface.OnCancelListener {
	final Radio55572 radio;

	ResetFlagOnCancelListener2(Radio55572 r) {
		radio = r;
	}

	public final void onCancel(DialogInterface dialog) {
		// Cancelling skips the click listener, so this path clears the flag too.
		radio.showingTrackInfo = false;
	}
}
