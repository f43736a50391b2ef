package com.mivorio.dev137436.app238723;

import android.view.View;

/**
 * Radio19782's blink: each run shows or hides the elapsed time, so the paused time blinks.
 */
final class Radio19782Blinker implements Runnable {
    final Radio19782 radio;

    Radio19782Blinker(Radio19782 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            this.radio.timeCurrentView.setVisibility(this.radio.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            // The flag is used and then flipped, so runs alternate. Nothing flips while the time
            // view is missing.
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
