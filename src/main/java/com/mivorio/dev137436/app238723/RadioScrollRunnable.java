package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

/**
 * Restores Radio19782's saved vertical scroll offset of the track-info view.
 */
final class RadioScrollRunnable implements Runnable {
    final Radio19782 radio;
    final ScrollView scrollView;

    RadioScrollRunnable(Radio19782 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A ScrollView scrolls only vertically, so X stays 0 and only the saved Y is restored.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
