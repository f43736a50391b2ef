package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver with an empty handler; Radio19783 registers it while it is started.
 */
public class Radio19783$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Radio19783 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts are received but cause no change on this screen.
    }

    public Radio19783$AudioCacheServiceReceiver()
    {
        super();
    }

    public Radio19783$AudioCacheServiceReceiver(Radio19783 radio)
    {
        this.radio = radio;
    }
}
