/*
 * Receiver that Radio19777 registers in onStart for audio cache broadcasts; the activity sets its
 * radio field directly after constructing it.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19777$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio19777 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
