/*
 * Toggles the current-time view between visible and hidden on each run, using the activity's
 * shared flag to remember which state comes next; nothing happens while that view is null.
 */
package com.mivorio.dev137436.app238723;

import android.view.View;

final class BlinkRunnable7 implements Runnable {
    final Radio19785 radio;

    BlinkRunnable7(Radio19785 r) {
        radio = r;
    }

    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.debugFlag2) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.debugFlag2 = !radio.debugFlag2;
        }
    }
}
