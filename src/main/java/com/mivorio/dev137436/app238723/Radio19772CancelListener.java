/*
 * Clears Radio19772's showingTrackInfo flag when the dialog it listens to is cancelled, for
 * example with the back key.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class Radio19772CancelListener implements DialogInterface.OnCancelListener {
    final Radio19772 radio;

    Radio19772CancelListener(Radio19772 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
