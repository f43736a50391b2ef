package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Cancels Radio55572's running info task when its progress dialog is cancelled; with no task
 * running, dialog 3 is left in place.
 */
final class CancelTaskOnCancelListener4 implements DialogInterface.OnCancelListener {
	final Radio55572 radio;

	CancelTaskOnCancelListener4(Radio55572 r) {
		radio = r;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no task the cancel does nothing; dialog 3 stays registered.
		if (radio.trackInfoTask != null) {
			// true interrupts the task's thread if it has already started.
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrackItem = null;
			radio.removeDialog(3);
		}
	}
}
