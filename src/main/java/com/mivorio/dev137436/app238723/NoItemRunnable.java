package com.mivorio.dev137436.app238723;

import android.widget.Toast;

/**
 * Closes the "getting track info" dialog and says that no track info could be had.
 */
final class NoItemRunnable implements Runnable {
	final Radio19775 activity;

	NoItemRunnable(Radio19775 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed, then the Toast shows; both need the UI thread.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
