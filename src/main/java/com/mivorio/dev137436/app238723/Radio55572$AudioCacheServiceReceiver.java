/*
 * Receives the audio cache broadcasts that Radio55572 registers, keeping a reference to the
 * activity; its onReceive takes no action on any of them.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio55572$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio55572 activity;

	public Radio55572$AudioCacheServiceReceiver(Radio55572 parent) {
		activity = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
