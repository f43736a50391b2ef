/*
 * Scrolls the given view vertically to the activity's trackInfoScrollY, with x kept at 0; the
 * value is read at run time, so later changes before posting take effect.
 */
package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

final class ScrollToSavedPositionRunnable implements Runnable {
    final Radio19781 radio;
    final ScrollView scrollView;

    ScrollToSavedPositionRunnable(Radio19781 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
