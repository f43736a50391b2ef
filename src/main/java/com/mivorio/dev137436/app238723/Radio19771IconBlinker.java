package com.mivorio.dev137436.app238723;

import android.view.View;

/**
 * Toggles the current-time view each run so it blinks; each call flips its visibility once.
 */
final class Radio19771IconBlinker implements Runnable {
    final Radio19771 radio;

    Radio19771IconBlinker(Radio19771 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            // INVISIBLE rather than GONE, so the layout does not move while it blinks.
            if (radio.stopOnLeave) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.stopOnLeave = !radio.stopOnLeave;
        }
    }
}
