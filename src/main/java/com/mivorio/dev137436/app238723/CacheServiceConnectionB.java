/*
 * Tracks the radio screen's link to the cache service: on connect it stores the service and loads
 * this screen's cache file, and on disconnect it clears the bound state.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
    final Radio19777 radio;

    CacheServiceConnectionB(Radio19777 radio2) {
        radio = radio2;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder localBinder) {
        // Assumes a LocalBinder holding an AudioCacheService; any other binder type throws
        // ClassCastException.
        radio.cacheService = (AudioCacheService) ((LocalBinder) localBinder).getReference();
        radio.cacheServiceBound = true;
        radio.cacheService.requestLoad("Radio19777_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        radio.cacheServiceBound = false;
        radio.expandTask = null;
    }
}
