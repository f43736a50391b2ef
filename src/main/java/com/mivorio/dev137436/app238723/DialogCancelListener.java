/*
 * Clears the activity's showingTrackInfo flag when its dialog is cancelled, such as by the back
 * key, so the flag reads false once the dialog is gone.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final Radio19768 radio;
    
    DialogCancelListener(Radio19768 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
