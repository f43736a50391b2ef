package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Waits for broadcasts from the audio cache service.
 */
public class Radio19781$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio19781 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Does nothing with the broadcast and is never registered by Radio19781.
        Radio19781 radio = this.radio;
    }

}
