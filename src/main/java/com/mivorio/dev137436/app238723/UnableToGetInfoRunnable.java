/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev137436.app238723;

import android.widget.Toast;

////////////////////////////////////////////////////////////////////////////////

final class UnableToGetInfoRunnable implements Runnable
{
    final Radio19765 radio;

    ////////////////////////////////////////////////////////////////////////////

    UnableToGetInfoRunnable(final Radio19765 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void run()
    {
        radio.removeDialog(3);

        // The radio is passed as the Context that Toast.makeText needs.
        Toast.makeText(radio,
                       R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }

    ////////////////////////////////////////////////////////////////////////////
}
