/*
 * Holds the list screen it was built for; the screen registers it in onStart for the audio cache
 * service's broadcasts and unregisters it in onStop.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19764$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio19764 activity;

    public Radio19764$AudioCacheServiceReceiver(Radio19764 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio19764 activity = this.activity;
    }
}
