package com.mivorio.dev137436.app238723;

import android.view.View;

/**
 * Toggles the current-time view each run so it blinks; each call flips its visibility once.
 */
final class Radio19772IconBlinker implements Runnable {
    final Radio19772 radio;

    Radio19772IconBlinker(Radio19772 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // INVISIBLE rather than GONE, so the layout does not move while it blinks.
            if (radio.restored) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.restored = !radio.restored;
        }
    }
}
