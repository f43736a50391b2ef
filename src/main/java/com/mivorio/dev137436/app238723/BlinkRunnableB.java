package com.mivorio.dev137436.app238723;

import android.view.View;

/**
 * Toggles the position view between visible and invisible on each run.
 */
final class BlinkRunnableB implements Runnable {
    final Radio19777 radio;

    BlinkRunnableB(Radio19777 radio2) {
        radio = radio2;
    }

    @Override
    public final void run() {
        boolean blink = false;
        if (radio.timeText != null) {
            if (radio.active) {
                radio.timeText.setVisibility(View.VISIBLE);
            } else {
                radio.timeText.setVisibility(View.INVISIBLE);
            }
            // Flips the flag: false becomes true, true becomes false.
            radio.active = !radio.active ? true : blink;
        }
    }
}
