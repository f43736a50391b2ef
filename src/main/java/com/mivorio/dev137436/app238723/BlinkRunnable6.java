package com.mivorio.dev137436.app238723;

/**
 * Each run toggles the elapsed-time view between visible and invisible, so repeated runs make it
 * blink.
 */
final class BlinkRunnable6 implements Runnable {
    final Radio19781 radio;

    BlinkRunnable6(Radio19781 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.radio.timeCurrent != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrent.setVisibility(0);
            } else {
                // 4 is View.INVISIBLE, which keeps the view's space in the layout.
                this.radio.timeCurrent.setVisibility(4);
            }
            this.radio.blinkVisible = this.radio.blinkVisible ? false : true;
        }
    }
}
