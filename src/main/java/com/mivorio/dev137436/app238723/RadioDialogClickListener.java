package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Clears Radio19782's showingTrackInfo when the track-info dialog's button is pressed.
 */
final class RadioDialogClickListener implements DialogInterface.OnClickListener {
    final Radio19782 radio;

    RadioDialogClickListener(Radio19782 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Which button was pressed does not matter; every click marks the dialog as no longer
        // showing.
        this.radio.showingTrackInfo = false;
    }
}
