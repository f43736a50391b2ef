package com.mivorio.dev137436.app238723;

import android.view.View;

/**
 * Flips the current-time view between visible and invisible on each run, so it blinks.
 */
final class BlinkRunnableAlt2 implements Runnable {
    final Radio19774 activity;

    BlinkRunnableAlt2(Radio19774 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a time view, nothing changes, not even the flag.
        if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setVisibility(activity.busy ? View.VISIBLE : View.INVISIBLE);
            // Flipped each run: true means the view is hidden now, so the next run shows it.
            activity.busy = !activity.busy;
        }
    }
}
