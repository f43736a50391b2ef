/*
 * Receives the ringtone service's success and error broadcasts for the list screen, which
 * registers it in onStart and unregisters it in onStop; each action is compared with the incoming
 * intent's action.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19764$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio19764 activity;

    public Radio19764$SetRingtoneReceiver(Radio19764 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
