package com.mivorio.dev137436.app238723;

import android.view.View;

/**
 * Each run toggles the current time view, giving a blink when posted repeatedly; pendingUpdate
 * doubles as the phase.
 */
final class BlinkRunnable2 implements Runnable {
    // --- Fields ---
    final Radio19767 radio;

    // --- Constructors (internal) ---
    BlinkRunnable2(Radio19767 r) {
        radio = r;
    }

    // --- Public instance methods ---
    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.pendingUpdate) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipped after use, so the next run shows the opposite visibility.
            radio.pendingUpdate = !radio.pendingUpdate;
        }
    }
}
