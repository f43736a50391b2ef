/*
 * Decides once whether home-as-up is enabled and caches the answer, so every later call ignores
 * its arguments.
 */
package com.mivorio.dev137436.app238723;

import android.app.Activity;

public final class ThemeHelper {

	private boolean enabledHomeAsUp = false;
	private boolean initialized = false;
	
	public final boolean shouldUseHomeAsUp(Activity context, String tag) {
		if (!initialized) {
			final String m = "shouldUseHomeAsUp called from " + context;
			// This is true unless tag is "none" and no ActionBarHelper parent is found; a null tag
			// also enables it.
			enabledHomeAsUp = !"none".equals(tag) || ActionBarHelper.findParent(context) != null;
			initialized = true;
		}
		return enabledHomeAsUp;
	}
}
