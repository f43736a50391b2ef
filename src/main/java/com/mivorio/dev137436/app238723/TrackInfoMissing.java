/*
 * Closes Radio19764's progress dialog and shows a long toast saying no track info could be had.
 * Unlike TrackInfoError, it leaves the fetch fields alone and opens no track info dialog.
 */
package com.mivorio.dev137436.app238723;

import android.widget.Toast;

////////////////////////////////////////////////////////////////////////////////

/**
 * Closes Radio19764's "getting track info" dialog and says that no track info could be had.
 */
final class TrackInfoMissing implements Runnable
{
    final Radio19764 radio;

    ////////////////////////////////////////////////////////////////////////////

    TrackInfoMissing(final Radio19764 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void run()
    {
        // removeDialog also forgets the dialog, so the next showDialog builds it anew.
        radio.removeDialog(Radio19764.DIALOG_GETTING_TRACK_INFO);

        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    ////////////////////////////////////////////////////////////////////////////
}
