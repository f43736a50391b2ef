package com.mivorio.dev137436.app238723;

import android.view.View;

/**
 * Flips the current-time view between visible and invisible on each run, so it blinks.
 */
final class Radio19774BlinkRunnable implements Runnable {
    final Radio19774 activity;

    Radio19774BlinkRunnable(Radio19774 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setVisibility(activity.busy ? View.VISIBLE : View.INVISIBLE);
            activity.busy = !activity.busy;
        }
    }
}
