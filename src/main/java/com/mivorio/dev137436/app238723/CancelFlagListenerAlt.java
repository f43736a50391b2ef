/*
 * Cancel listener for a Radio19767 dialog. Any cancellation, such as the back key, clears
 * showingTrackInfo so the activity stops treating that dialog as showing.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class CancelFlagListenerAlt implements DialogInterface.OnCancelListener {

    // --- Fields ---
    final Radio19767 radio;

    // --- Constructors (internal) ---
    CancelFlagListenerAlt(Radio19767 r) {
        radio = r;
    }

    // --- Public instance methods ---
    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
