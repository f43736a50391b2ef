package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the info dialog is cancelled.
 */
final class Radio19774TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio19774 activity;

    Radio19774TrackInfoCancelListener(Radio19774 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Only the flag is cleared; the shown fields keep their values until the next fill.
        activity.showingTrackInfo = false;
    }
}
