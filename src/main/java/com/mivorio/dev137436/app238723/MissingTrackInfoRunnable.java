package com.mivorio.dev137436.app238723;

import android.widget.Toast;

/**
 * Closes the "getting track info" dialog and says that no track info could be had.
 */
final class MissingTrackInfoRunnable implements Runnable {
    final Radio19774 activity;

    MissingTrackInfoRunnable(Radio19774 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // removeDialog also drops the managed dialog, so the next show builds it anew.
        activity.removeDialog(Radio19774.DIALOG_ID_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
