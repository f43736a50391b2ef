/*
 * Performs one blink step on the current-time view, showing or hiding it by the flag, and does
 * nothing while that view is null.
 */
package com.mivorio.dev137436.app238723;

import android.view.View;

final class BlinkRunnable6 implements Runnable {
    final Radio19781 radio;

    BlinkRunnable6(Radio19781 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.radio.timeCurrent != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's space in the layout.
                this.radio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // The flag flips after it is applied, so successive runs alternate visible, hidden,
            // visible.
            this.radio.blinkVisible = this.radio.blinkVisible ? false : true;
        }
    }
}
