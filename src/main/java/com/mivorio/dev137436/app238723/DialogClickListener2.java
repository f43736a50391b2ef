/*
 * Clears the activity's showingTrackInfo flag when a button of its dialog is clicked. The which
 * argument is ignored, so every button has the same effect.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener
{
    final Radio19768 radio;
    
    DialogClickListener2(Radio19768 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
