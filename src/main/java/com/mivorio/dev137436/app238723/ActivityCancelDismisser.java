/*
 * Clears the activity's showingTrackInfo flag whenever the dialog it is attached to is cancelled,
 * so the track info no longer counts as shown.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class ActivityCancelDismisser implements DialogInterface.OnCancelListener {
    final Radio19781 radio;

    ActivityCancelDismisser(Radio19781 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
