package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the info dialog's button is pressed.
 */
final class Radio19774TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio19774 activity;

    Radio19774TrackInfoOkListener(Radio19774 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is ignored, so any button has the same result as cancelling.
        activity.showingTrackInfo = false;
    }
}
