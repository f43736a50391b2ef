/*
 * Receives the ringtone service's two result broadcasts for the radio screen; it tells the success
 * and error actions apart, and neither branch changes the screen.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19779$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio19779 radio;

	public Radio19779$SetRingtoneReceiver(Radio19779 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
