/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts that Radio19775 registers it
 * for in onStart, tells the two actions apart, and leaves the activity unchanged for both.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19775$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio19775 activity;

	public Radio19775$SetRingtoneReceiver(Radio19775 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (!"com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
			if ("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
