/*
 * Listens for the ringtone service's success and error broadcasts while Radio55572 is started;
 * neither branch of onReceive changes the screen.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio55572$SetRingtoneReceiver extends
		BroadcastReceiver {

	final Radio55572 radio;
	
	public Radio55572$SetRingtoneReceiver(Radio55572 parent) {
		radio = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
