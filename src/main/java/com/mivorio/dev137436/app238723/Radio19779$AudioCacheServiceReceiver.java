package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts for the radio screen.
 */
public class Radio19779$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio19779 radio;

	/**
	 * Cache broadcasts are ignored here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Audio caching is off for this screen, so cache broadcasts are ignored.
	}

}
