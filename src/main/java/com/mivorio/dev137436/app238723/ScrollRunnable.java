/*
 * Scrolls the given view back to the radio screen's saved vertical offset infoScrollY, with the
 * horizontal offset fixed at 0.
 */
package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Radio19776 radio;
    final ScrollView scrollView;

    ScrollRunnable(Radio19776 radio2, ScrollView scrollview) {
        radio = radio2;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.infoScrollY);
    }
}
