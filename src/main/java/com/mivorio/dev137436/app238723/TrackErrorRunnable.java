/*
 * Closes dialog 3 and tells the user with a long toast that track info could not be retrieved.
 */
package com.mivorio.dev137436.app238723;

import android.widget.Toast;

final class TrackErrorRunnable implements Runnable {
    final Radio19776 radio;

    TrackErrorRunnable(Radio19776 radio2) {
        radio = radio2;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
