package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by Radio19780 while it is started; it ignores every broadcast.
 */
public class Radio19780$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio19780 radio;

	@Override
    public void onReceive(Context context, Intent intent) {
	}

}
