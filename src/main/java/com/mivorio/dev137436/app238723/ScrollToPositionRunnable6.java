package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of Radio55572's track-info view.
 */
final class ScrollToPositionRunnable6 implements Runnable {
	final Radio55572 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable6(Radio55572 r, ScrollView sv) {
		radio = r;
		scrollView = sv;
	}

	public final void run() {
		// A ScrollView scrolls only vertically, so X stays 0 and only the saved Y is restored.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
