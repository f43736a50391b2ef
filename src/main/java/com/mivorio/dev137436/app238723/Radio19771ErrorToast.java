package com.mivorio.dev137436.app238723;

import android.widget.Toast;

/**
 * Closes the loading dialog and shows a long toast.
 */
final class Radio19771ErrorToast implements Runnable {
    final Radio19771 radio;

    Radio19771ErrorToast(Radio19771 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
