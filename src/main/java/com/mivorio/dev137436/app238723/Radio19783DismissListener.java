/*
 * Cancelling the track-info dialog changes only the showingTrackInfo flag, and the stored title,
 * artist and other fields keep their values.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when Radio19783's track-info dialog is cancelled.
 */
final class Radio19783DismissListener implements DialogInterface.OnCancelListener {
    final Radio19783 radio;

    Radio19783DismissListener(Radio19783 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
