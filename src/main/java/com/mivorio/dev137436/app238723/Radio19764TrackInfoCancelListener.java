/*
 * Turns a cancel of the track info dialog into a write on Radio19764's shared showingTrackInfo
 * field, which the screen passed to the constructor reads.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

////////////////////////////////////////////////////////////////////////////////

/**
 * Clears Radio19764's showingTrackInfo when the track info dialog is cancelled.
 */
final class Radio19764TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
    final Radio19764 radio;

    ////////////////////////////////////////////////////////////////////////////

    Radio19764TrackInfoCancelListener(final Radio19764 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // Only the flag is reset; the dialog object is not touched.
        radio.showingTrackInfo = false;
    }

    ////////////////////////////////////////////////////////////////////////////
}
