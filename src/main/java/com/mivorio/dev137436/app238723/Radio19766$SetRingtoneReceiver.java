/*
 * Receives the two results SetRingtoneService broadcasts, ringtone set and error, for the
 * Radio19766 screen it holds; both branches only match the action and take no step.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19766$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio19766 activity;
	
	public Radio19766$SetRingtoneReceiver(Radio19766 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
