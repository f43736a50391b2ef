package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

////////////////////////////////////////////////////////////////////////////////

/**
 * Cancelling Radio19764's "getting track info" dialog stops the running look-up and forgets the
 * item it was for.
 */
final class GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener
{
    final Radio19764 radio;

    ////////////////////////////////////////////////////////////////////////////

    GettingTrackInfoCancelListener(final Radio19764 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // Does nothing when no look-up task exists.
        if (radio.fetchTask != null)
        {
            // A cancelled AsyncTask never calls onPostExecute, so the info result does not arrive
            // after this.
            radio.fetchTask.cancel(true);
            radio.itemForTrackInfo = null;
            radio.fetchTask = null;

            // Removed rather than only dismissed, so the next showDialog builds it anew.
            radio.removeDialog(Radio19764.DIALOG_GETTING_TRACK_INFO);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
}
