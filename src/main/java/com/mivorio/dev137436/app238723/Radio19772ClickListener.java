/*
 * Clears Radio19772's showingTrackInfo flag when any button of the dialog it listens to is
 * clicked, whichever button it was.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class Radio19772ClickListener implements DialogInterface.OnClickListener {
    final Radio19772 radio;

    Radio19772ClickListener(Radio19772 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        radio.showingTrackInfo = false;
    }
}
