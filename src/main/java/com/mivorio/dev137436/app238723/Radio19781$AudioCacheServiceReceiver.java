package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Waits for broadcasts from the audio cache service.
 */
public class Radio19781$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio19781 radio;

    public Radio19781$AudioCacheServiceReceiver(Radio19781 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Registered by Radio19781 while it is started; the broadcast changes nothing on this screen.
        Radio19781 radio = this.radio;
    }

}
