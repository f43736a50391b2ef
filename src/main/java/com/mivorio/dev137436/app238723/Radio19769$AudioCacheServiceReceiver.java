package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles audio cache service broadcasts.
 */
public class Radio19769$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Broadcasts here have no effect.
     */
    Radio19769 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts are ignored by the radio page.
    }

}
