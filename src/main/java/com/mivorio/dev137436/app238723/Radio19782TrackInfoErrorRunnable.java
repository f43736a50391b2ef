package com.mivorio.dev137436.app238723;

import android.widget.Toast;

/**
 * Closes Radio19782's progress dialog and says the track info could not be fetched.
 */
final class Radio19782TrackInfoErrorRunnable implements Runnable {
    final Radio19782 radio;

    Radio19782TrackInfoErrorRunnable(Radio19782 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only the progress dialog is removed; the load task and pending track are left as they
        // are.
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
