/*
 * Handles a cancel of the look-up's progress dialog. When no task is stored, the cancel changes
 * nothing and dialog 3 stays.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Cancels Radio19782's running track-info look-up when its progress dialog is cancelled.
 */
final class Radio19782LoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio19782 radio;

    Radio19782LoadCancelListener(Radio19782 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.loadTask != null) {
            this.radio.loadTask.cancel(true);
            // The pending track and the task are cleared together, leaving no stale request
            // behind.
            Radio19782.clearPendingTrack(this.radio);
            Radio19782.clearLoadTask(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
