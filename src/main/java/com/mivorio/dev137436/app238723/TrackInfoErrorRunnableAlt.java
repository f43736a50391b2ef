/*
 * Removes dialog 3 from the Radio19767 instance and shows the unable_to_get_track_info string in a
 * long toast. No track-info field, loader or flag is touched.
 */
package com.mivorio.dev137436.app238723;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable {

    // --- Fields ---
    final Radio19767 radio;

    // --- Constructors (internal) ---
    TrackInfoErrorRunnableAlt(Radio19767 r) {
        radio = r;
    }

    // --- Public instance methods ---
    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
