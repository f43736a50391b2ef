/*
 * Receiver that Radio19767 registers in onStart for audio cache broadcasts, setting its activity
 * field right after construction.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19767$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio19767 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio19767 current = activity;
    }
}
