/*
 * When the dialog is cancelled, stops the running track-info task, clears the pending item and the
 * task reference, and removes dialog 3.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class ActivityLookupCancelListener implements DialogInterface.OnCancelListener {
    final Radio19781 radio;

    ActivityLookupCancelListener(Radio19781 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface arg0) {
        // A null task means no lookup is in progress, so a cancel at that point changes nothing.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.clearTrackInfoItem();
            this.radio.clearTrackInfoTask();
            this.radio.removeDialog(3);
        }
    }
}
