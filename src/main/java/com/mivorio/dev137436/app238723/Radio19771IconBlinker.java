package com.mivorio.dev137436.app238723;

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
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the layout does not move while it
            // blinks.
            if (radio.stopOnLeave) {
                radio.timeCurrentView.setVisibility(0);
            } else {
                radio.timeCurrentView.setVisibility(4);
            }

            radio.stopOnLeave = !radio.stopOnLeave;
        }
    }
}
