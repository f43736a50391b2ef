/*
 * Click listener for a Radio19767 dialog. Every button press, whichever button it is, clears
 * showingTrackInfo, just as cancelling through CancelFlagListenerAlt does.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class ClickFlagListenerAlt implements DialogInterface.OnClickListener {

    // --- Fields ---
    final Radio19767 radio;

    // --- Constructors (internal) ---
    ClickFlagListenerAlt(Radio19767 r) {
        radio = r;
    }

    // --- Public instance methods ---
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
