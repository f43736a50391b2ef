package com.mivorio.dev137436.app238723;

import android.app.Activity;

/**
 * The call every screen makes at the end of onCreate, after LifecycleHelper.onCreate. The screens
 * hand it the created screen and expect nothing back: there is no work of its own to do here.
 */
public final class ActivityHelper {

	private ActivityHelper() {
	}

	/**
	 * Does nothing; the screens' calls depend only on this signature.
	 */
	public static void init(final Activity activity) {
	}
}
