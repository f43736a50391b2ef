/*
 * Radio19774.onStart registers this receiver for the eight AudioCache broadcast actions. It keeps
 * the activity it was built with but does nothing with any broadcast it receives.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19774$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio19774 activity;

    public Radio19774$AudioCacheServiceReceiver(Radio19774 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this activity.
    }
}
