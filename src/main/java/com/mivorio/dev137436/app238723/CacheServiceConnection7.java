/*
 * Handles the link to the cache service. On connect it takes the service from the local binder,
 * marks it as connected and asks it to load the cache file. On disconnect it clears that flag and
 * drops the stored expand task.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Radio19785 radio;

    CacheServiceConnection7(Radio19785 r) {
        radio = r;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder)service;
        radio.audioCacheService = (AudioCacheService)binder.getReference();
        radio.serviceFlag = true;
        // The load request goes through the field set two lines above, so the service must be
        // stored first.
        radio.audioCacheService.requestLoad("Radio19785_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceFlag = false;
        radio.expandTask = null;
    }
}
