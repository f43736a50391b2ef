/*
 * Resets Radio19769's shared showingTrackInfo flag when its track info dialog is cancelled; the
 * dialog argument is not used.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Cancelling Radio19769's track info dialog clears showingTrackInfo.
 */
final class Radio19769CancelListener implements DialogInterface.OnCancelListener
{
    final Radio19769 radio;

    Radio19769CancelListener(Radio19769 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
