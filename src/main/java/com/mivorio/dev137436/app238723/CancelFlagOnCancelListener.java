/*
 * Clears the activity's track-info flag when the dialog is cancelled, so the info dialog no longer
 * counts as showing.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class CancelFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio19785 radio;

    CancelFlagOnCancelListener(Radio19785 r) {
        radio = r;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
