package com.mivorio.dev137436.app238723;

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
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the layout does not move while it
            // blinks.
            if (radio.restored) {
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }

            radio.restored = !radio.restored;
        }
    }
}
