/*
 * When its dialog is cancelled, stops any trackInfoTask on the radio with interruption allowed,
 * then updates and resets the radio's track-info views and removes dialog 3. With no task set, a
 * cancel changes nothing.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

////////////////////////////////////////////////////////////////////////////////

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
    final Radio19765 radio;

    ////////////////////////////////////////////////////////////////////////////

    CancelTaskListener(final Radio19765 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        if (radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.updateTrackInfoViews();
            radio.resetTrackInfo();

            radio.removeDialog(3);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
}
