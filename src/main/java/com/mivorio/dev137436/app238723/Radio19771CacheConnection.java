/*
 * Connects the audio cache service to a Radio19771 screen. On connect it stores the service,
 * raises isRunning and asks the service to load this screen's own cache file. On disconnect it
 * clears both.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio19771CacheConnection implements ServiceConnection {
    final Radio19771 radio;

    Radio19771CacheConnection(Radio19771 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        LocalBinder localBinder = (LocalBinder)binder;
        // This field is set before requestLoad below, because that call goes through it.
        radio.cacheService = (AudioCacheService) localBinder.getReference();
        radio.isRunning = true;
        radio.cacheService.requestLoad("Radio19771_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.isRunning = false;
        // Nulling the field makes Radio19771LoadCacheTask skip all of its work, since that task
        // checks cacheService for null.
        radio.cacheService = null;
    }
}
