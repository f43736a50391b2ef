package com.mivorio.dev137436.app238723;

import android.widget.Toast;

/**
 * Closes Radio19769's "getting track info" dialog (3) and says the track info could not be had.
 */
final class NoInfoRunnable implements Runnable
{
    final Radio19769 radio;

    NoInfoRunnable(Radio19769 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // Must run on the UI thread: it removes a managed dialog and shows a Toast.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
