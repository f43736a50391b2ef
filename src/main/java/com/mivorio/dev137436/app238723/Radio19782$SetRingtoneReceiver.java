/*
 * Receives the ringtone service's success and error broadcasts for the activity, which registers
 * it in onStart; both action branches leave the screen unchanged.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19782$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio19782 radio;

    public Radio19782$SetRingtoneReceiver(Radio19782 radio) {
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
