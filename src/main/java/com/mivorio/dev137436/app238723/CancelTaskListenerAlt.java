/*
 * Cancelling the dialog while trackInfoLoader is set interrupts the loader and clears both it and
 * pendingTrackItem, so no stale load stays tracked. It then removes dialog 3. With no loader it
 * does nothing.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {
    // --- Fields ---
    final Radio19767 radio;

    // --- Constructors (internal) ---
    CancelTaskListenerAlt(Radio19767 r) {
        radio = r;
    }

    // --- Public instance methods ---
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.pendingTrackItem = null;
            radio.trackInfoLoader = null;
            radio.removeDialog(3);
        }
    }
}
