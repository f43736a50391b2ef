/*
 * Restores the saved vertical scroll of a ScrollView, moving it to x 0 and the Radio19767
 * instance's trackInfoScrollY as read at run time rather than at construction.
 */
package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {

    // --- Fields ---
    final Radio19767 radio;
    final ScrollView view;

    // --- Constructors (internal) ---
    ScrollToPositionRunnableAlt(Radio19767 r, ScrollView v) {
        radio = r;
        view = v;
    }

    // --- Public instance methods ---
    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
