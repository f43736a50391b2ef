/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string. The infoTask
 * field and the pending item are left as they are.
 */
package com.mivorio.dev137436.app238723;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable
{
    final Radio19768 radio;
    
    TrackInfoErrorRunnable2(Radio19768 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
