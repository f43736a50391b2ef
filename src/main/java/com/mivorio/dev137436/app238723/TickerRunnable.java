package com.mivorio.dev137436.app238723;

import android.view.View;

/**
 * Flips the current-time view between visible and invisible on each run, so it blinks.
 */
final class TickerRunnable implements Runnable {
	final Radio19775 activity;

	TickerRunnable(Radio19775 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Shows the view when pendingPost is true, then flips the flag, so successive runs
		// alternate shown and hidden.
		if (activity.timeCurrentView != null) {
			activity.timeCurrentView.setVisibility(activity.pendingPost ? View.VISIBLE : View.INVISIBLE);
			activity.pendingPost = !activity.pendingPost;
		}
	}
}
