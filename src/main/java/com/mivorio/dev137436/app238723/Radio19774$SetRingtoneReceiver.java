/*
 * Radio19774.onStart registers this receiver for the ringtone service's success and error
 * broadcasts, and onStop unregisters it. Both branches are empty, so setting a sound gives no
 * visible response in the activity.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19774$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio19774 activity;

    public Radio19774$SetRingtoneReceiver(Radio19774 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to update once the sound is set.
        } else if ("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not shown here.
        }
    }
}
