/*
 * Clears the radio's showingTrackInfo flag when the dialog it listens on is cancelled, for
 * instance by the back key, so the flag no longer reports the dialog as shown.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

////////////////////////////////////////////////////////////////////////////////

final class PlayerDialogCancelListener implements DialogInterface.OnCancelListener
{
    final Radio19765 radio;

    ////////////////////////////////////////////////////////////////////////////

    PlayerDialogCancelListener(final Radio19765 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }

    ////////////////////////////////////////////////////////////////////////////
}
