package com.mivorio.dev137436.app238723;

import android.widget.Toast;

/**
 * Closes Radio19783's progress dialog and says the track info could not be fetched.
 */
final class Radio19783TrackInfoErrorRunnable implements Runnable {
    final Radio19783 radio;

    Radio19783TrackInfoErrorRunnable(Radio19783 radio) {
        this.radio = radio;
    }

    public final void run() {
        // Only the progress dialog is removed; the task and pending item are left as they are.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
