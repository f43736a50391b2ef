/*
 * Clears the radio's showingTrackInfo flag when any button of its dialog is pressed.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

////////////////////////////////////////////////////////////////////////////////

final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Radio19765 radio;

    ////////////////////////////////////////////////////////////////////////////

    DialogClickListener(final Radio19765 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // The which argument is ignored, so every button has the same effect; the track-info
        // handlers set this flag to true when they show dialog 2.
        radio.showingTrackInfo = false;
    }

    ////////////////////////////////////////////////////////////////////////////
}
