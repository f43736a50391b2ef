/*
 * When the dialog is cancelled, stops the running track-info task, clears the pending item and the
 * task reference, and removes dialog 3.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class LookupCancelListener implements DialogInterface.OnCancelListener {
    final Radio19780 radio;

    LookupCancelListener(Radio19780 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface arg0) {
        // A null task means no lookup is running, so a cancel at that point leaves every field and
        // dialog as it is.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio19780.clearPendingTrackInfoItem(this.radio);
            Radio19780.clearTrackInfoTask(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
