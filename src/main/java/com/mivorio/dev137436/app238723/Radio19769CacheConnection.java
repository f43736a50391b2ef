/*
 * Ties the activity to the cache service. On connect it stores the service taken from the local
 * binder, sets notificationErrorDialogDisplayed and requests a load under the name
 * Radio19769_cache.dat. On disconnect the flag and the reference are both cleared.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio19769CacheConnection implements ServiceConnection
{
    final Radio19769 radio;
    
    Radio19769CacheConnection(Radio19769 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast expects the in-process LocalBinder, so any other binder type fails here with a
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getReference();
        radio.notificationErrorDialogDisplayed = true;
        radio.audioCacheService.requestLoad("Radio19769_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.notificationErrorDialogDisplayed = false;
        radio.audioCacheService = null;
    }
}
