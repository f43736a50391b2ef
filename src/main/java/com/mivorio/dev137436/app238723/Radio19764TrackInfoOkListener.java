/*
 * Turns a press of the track info dialog's button into a write on Radio19764's shared
 * showingTrackInfo field, so this path and the cancel listener both reset the flag.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

////////////////////////////////////////////////////////////////////////////////

/**
 * Clears Radio19764's showingTrackInfo when the track info dialog's button is pressed.
 */
final class Radio19764TrackInfoOkListener implements DialogInterface.OnClickListener
{
    final Radio19764 radio;

    ////////////////////////////////////////////////////////////////////////////

    Radio19764TrackInfoOkListener(final Radio19764 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // The which argument is ignored, so any button given this listener clears the flag.
        radio.showingTrackInfo = false;
    }

    ////////////////////////////////////////////////////////////////////////////
}
