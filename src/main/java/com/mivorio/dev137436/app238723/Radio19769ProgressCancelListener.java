package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Cancelling Radio19769's "getting track info" dialog (3) stops the running info task and forgets
 * the item it was for.
 */
final class Radio19769ProgressCancelListener implements DialogInterface.OnCancelListener
{
    final Radio19769 radio;

    Radio19769ProgressCancelListener(Radio19769 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.infoTask != null)
        {
            // cancel(true) allows the worker thread to be interrupted; removeDialog drops the
            // dialog so the next show builds it anew.
            radio.infoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
