package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the info task. With no task, nothing happens.
 */
final class Radio19774ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio19774 activity;

    Radio19774ProgressCancelListener(Radio19774 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // A null task means nothing is in progress, so a repeat cancel does nothing.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Radio19774.clearTrackInfoItem(activity);
            Radio19774.clearTrackInfoTask(activity);
            // The dialog is removed last, after both references are cleared.
            activity.removeDialog(Radio19774.DIALOG_ID_GETTING_TRACK_INFO);
        }
    }
}
