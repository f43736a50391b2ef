/*
 * When the dialog is cancelled, stops any running task with interruption, clears the task and the
 * item waiting for track info, and removes the dialog with id 3; with no task it does nothing.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Radio19785 radio;

    CancelTaskDialogListener(Radio19785 r) {
        radio = r;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.currentTask != null) {
            radio.currentTask.cancel(true);
            radio.currentTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
