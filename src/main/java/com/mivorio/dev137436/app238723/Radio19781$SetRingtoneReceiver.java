/*
 * Receives the ringtone service's success and error broadcasts while the activity is started. Both
 * actions are matched, but neither changes anything on the screen.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Waits for broadcasts from the ringtone service.
 */
public class Radio19781$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio19781 radio;

    public Radio19781$SetRingtoneReceiver(Radio19781 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else
        if ("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
