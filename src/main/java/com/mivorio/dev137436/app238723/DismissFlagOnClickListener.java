package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Clears the track-info flag when the dialog button is clicked.
 */
final class DismissFlagOnClickListener implements DialogInterface.OnClickListener {
    final Radio19785 radio;

    DismissFlagOnClickListener(Radio19785 r) {
        radio = r;
    }

    public final void onClick(DialogInterface dialog, int id) {
        radio.showingTrackInfo = false;
    }
}
