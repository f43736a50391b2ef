/*
 * Lowers radio.showingTrackInfo when any button of its dialog is clicked; which button it was,
 * given by which, is ignored.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class Radio19771ClickListener implements DialogInterface.OnClickListener {
    final Radio19771 radio;

    Radio19771ClickListener(Radio19771 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        radio.showingTrackInfo = false;
    }
}
