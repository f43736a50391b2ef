/*
 * Handles the binding to the cache service. On connect it stores the service, marks the cache
 * ready and asks the service to load a fixed data file. On disconnect both fields are reset.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Radio19781 radio;

    CacheServiceConnection6(Radio19781 radio) {
        this.radio = radio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.cacheService = (AudioCacheService) ((LocalBinder) service).getReference();
        this.radio.cacheReady = true;
        // The load is requested only after the reference is stored and the ready flag is raised.
        this.radio.cacheService.requestLoad("Radio19781_cache.dat");
        Radio19781.isDebugEnabled();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName arg0) {
        this.radio.cacheReady = false;
        // With the reference null, PlaybackCacheSyncTask returns false at once and changes
        // nothing.
        this.radio.cacheService = null;
        Radio19781.isDebugEnabled();
    }
}
