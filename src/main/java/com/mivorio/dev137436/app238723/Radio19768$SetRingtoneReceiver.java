/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for a Radio19768 activity. The
 * activity registers it in onStart, unregisters it in onStop and passes itself to the constructor.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19768$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio19768 activity;

    public Radio19768$SetRingtoneReceiver(Radio19768 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action);
        }
    }
}
