/*
 * Ends a failed track-info lookup by removing dialog 3 and showing a long toast with the
 * unable-to-get-track-info message.
 */
package com.mivorio.dev137436.app238723;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {
    final Radio19781 radio;

    TrackInfoErrorNotifier(Radio19781 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
