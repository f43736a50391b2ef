package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when Radio19782's track-info dialog is cancelled, so it is not shown
 * again.
 */
final class Radio19782DismissListener implements DialogInterface.OnCancelListener {
    final Radio19782 radio;

    Radio19782DismissListener(Radio19782 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        // Only the flag changes; the track info fields stay set.
        this.radio.showingTrackInfo = false;
    }
}
