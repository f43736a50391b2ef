/*
 * Listens for the audio cache broadcasts that the activity registers in onStart. On each broadcast
 * it only calls the static cache switch and leaves the screen unchanged.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19782$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio19782 radio;

    public Radio19782$AudioCacheServiceReceiver(Radio19782 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio19782 localRadio = radio;
        Radio19782.isCacheEnabled();
    }
}
