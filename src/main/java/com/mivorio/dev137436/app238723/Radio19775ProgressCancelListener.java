package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the info task. With no task, nothing happens.
 */
final class Radio19775ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio19775 activity;

	Radio19775ProgressCancelListener(Radio19775 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			// Clearing the item and task marks no lookup as running, and removeDialog(3) makes the
			// next showDialog(3) build a new dialog.
			activity.trackInfoItem = null;
			activity.trackInfoTask = null;
			activity.removeDialog(3);
		}
	}
}
