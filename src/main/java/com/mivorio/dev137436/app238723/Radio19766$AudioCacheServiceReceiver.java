/*
 * Broadcast receiver for the Radio19766 screen: it keeps the activity passed to its constructor,
 * and onReceive only copies that reference into a local.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19766$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio19766 activity;

	public Radio19766$AudioCacheServiceReceiver(Radio19766 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	Radio19766 localActivity = this.activity;
	}
}
