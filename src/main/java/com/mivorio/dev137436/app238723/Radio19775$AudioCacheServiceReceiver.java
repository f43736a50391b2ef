/*
 * Receives the audio cache broadcasts that Radio19775.onStart registers it for and keeps the
 * activity it was built with, leaving the screen as it is.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19775$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio19775 activity;

	public Radio19775$AudioCacheServiceReceiver(Radio19775 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
