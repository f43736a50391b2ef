/*
 * Removes the dialog with id 3 and shows a long toast saying the track info could not be
 * retrieved.
 */
package com.mivorio.dev137436.app238723;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable {
    final Radio19785 radio;

    UnableToGetInfoRunnable2(Radio19785 r) {
        radio = r;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
