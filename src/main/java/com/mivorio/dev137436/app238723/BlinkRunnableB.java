/*
 * Each run shows or hides the radio screen's position view from its visible flag and then flips
 * that flag, so calling it again and again makes the view blink; nothing happens while the view is
 * null.
 */
package com.mivorio.dev137436.app238723;

import android.view.View;

final class BlinkRunnableB implements Runnable {
    final Radio19777 radio;

    BlinkRunnableB(Radio19777 radio2) {
        radio = radio2;
    }

    @Override
    public final void run() {
        boolean blink = false;
        if (radio.positionView != null) {
            if (radio.positionVisible) {
                radio.positionView.setVisibility(View.VISIBLE);
            } else {
                radio.positionView.setVisibility(View.INVISIBLE);
            }
            radio.positionVisible = !radio.positionVisible ? true : blink;
        }
    }
}
