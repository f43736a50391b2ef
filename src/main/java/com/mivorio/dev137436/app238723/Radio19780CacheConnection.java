package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio19780's cache service connection: on binding, keeps the cache service and starts loading
 * its saved state from this screen's file.
 */
final class Radio19780CacheConnection implements ServiceConnection {
    final Radio19780 radio;

    Radio19780CacheConnection(Radio19780 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a LocalBinder holding an AudioCacheService, or these casts throw
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getReference();
        radio.cacheServiceBound = true;
        // Each screen loads its own file. The bound flag is set before the load is requested.
        radio.audioCacheService.requestLoad("Radio19780_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The service reference is left in place; only the flag and the cache task are cleared.
        radio.cacheServiceBound = false;
        Radio19780.clearBackgroundTask(radio);
    }
}
