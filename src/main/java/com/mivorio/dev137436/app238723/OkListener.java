package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Radio19769's track info dialog: its OK button clears showingTrackInfo.
 */
final class OkListener implements DialogInterface.OnClickListener
{
    final Radio19769 radio;

    OkListener(Radio19769 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Only the flag is cleared; an AlertDialog button dismisses its dialog by itself.
        radio.showingTrackInfo = false;
    }
}
