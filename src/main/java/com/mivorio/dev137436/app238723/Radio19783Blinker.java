package com.mivorio.dev137436.app238723;

import android.view.View;

/**
 * Radio19783's blink: each run shows or hides the elapsed time, so the paused time blinks.
 */
final class Radio19783Blinker implements Runnable {
    final Radio19783 radio;

    Radio19783Blinker(Radio19783 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView.setVisibility(radio.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            // The flag is used and then flipped, so runs alternate. A missing view leaves the flag
            // unchanged.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
