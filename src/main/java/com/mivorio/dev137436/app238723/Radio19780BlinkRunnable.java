package com.mivorio.dev137436.app238723;

import android.view.View;

/**
 * Radio19780's blink step: each run swaps the elapsed time view between shown and hidden, so the
 * timer running it makes the time blink while paused.
 */
final class Radio19780BlinkRunnable implements Runnable {
    final Radio19780 radio;

    Radio19780BlinkRunnable(Radio19780 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Does nothing until the time view exists.
        if (radio.elapsedTimeText != null) {
            // ready is used and then flipped. If it starts true, the first run shows the view and
            // the next hides it.
            radio.elapsedTimeText.setVisibility(radio.ready ? View.VISIBLE : View.INVISIBLE);
            radio.ready = !radio.ready;
        }
    }
}
