/*
 * Scrolls the given scroll view to the activity's saved track-info offset, with x fixed at 0.
 */
package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    final Radio19785 radio;
    final ScrollView scrollView;

    ScrollToOffsetRunnable(Radio19785 r, ScrollView sv) {
        radio = r;
        scrollView = sv;
    }

    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
