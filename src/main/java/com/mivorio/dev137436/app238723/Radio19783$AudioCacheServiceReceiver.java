package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver with an empty handler; it is not registered in Radio19783.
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
}
