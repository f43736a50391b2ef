/*
 * Receives the audio cache broadcasts for Radio19768, which sets the activity field after
 * construction and registers it in onStart.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19768$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio19768 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio19768 myActivity = this.activity;
    }
}
