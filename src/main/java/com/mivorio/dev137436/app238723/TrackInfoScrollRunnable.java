package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

/**
 * Brings back the saved scroll offset of the track info view once it is laid out.
 */
final class TrackInfoScrollRunnable implements Runnable {
    final Radio19774 activity;
    final ScrollView view;

    TrackInfoScrollRunnable(Radio19774 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        // Only the vertical offset is restored; x is always 0.
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
