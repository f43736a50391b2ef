/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio19780, which
 * registers it in onStart and unregisters it in onStop; onReceive changes no state for either
 * action.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19780$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio19780 radio;

    public Radio19780$SetRingtoneReceiver(Radio19780 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action);
        }
    }
}
