/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked; the button index
 * is ignored, so every button has the same effect.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class DialogClickDismisser implements DialogInterface.OnClickListener {
    final Radio19780 radio;

    DialogClickDismisser(Radio19780 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int index1) {
        this.radio.showingTrackInfo = false;
    }
}
