/*
 * Click listener for a Radio19766 dialog button. Any button, whatever the which value, clears
 * showingTrackInfo, the same flag the cancel listener clears.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
    // --- Fields ---
    final Radio19766 radio;

    // --- Constructors (internal) ---
    ClickFlagListener(Radio19766 r) {
        radio = r;
    }

    // --- Public instance methods ---
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
