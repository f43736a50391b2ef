/*
 * Connects the audio cache service to a Radio19772 screen. On connect it stores the service,
 * raises serviceReady and asks the service to load this screen's own cache file. On disconnect it
 * clears both the field and the flag.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio19772CacheConnection implements ServiceConnection {
    final Radio19772 radio;

    Radio19772CacheConnection(Radio19772 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        LocalBinder localBinder = (LocalBinder)binder;
        radio.audioCacheService = (AudioCacheService) localBinder.getReference();
        radio.serviceReady = true;
        // This call runs after the field is assigned, so it goes through the stored service.
        radio.audioCacheService.requestLoad("Radio19772_cache.dat");
        
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.serviceReady = false;
        radio.audioCacheService = null;
        
    }
}
