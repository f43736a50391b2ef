/*
 * Listens for the ringtone service's result broadcasts, registered in onStart and unregistered in
 * onStop. It matches both the success action and the error action, but neither changes any state.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of the set ringtone service; neither result is acted on.
 */
public class Radio19769$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio19769 radio;

    public Radio19769$SetRingtoneReceiver(Radio19769 activity) {
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
