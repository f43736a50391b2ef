package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio19783's connection to the cache service: once bound it asks the service to load this
 * screen's cache file.
 */
final class Radio19783CacheServiceConnection implements ServiceConnection {
    final Radio19783 radio;

    Radio19783CacheServiceConnection(Radio19783 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a LocalBinder holding an AudioCacheService, or these casts throw.
        radio.cacheService = (AudioCacheService) ((LocalBinder) service).getReference();
        radio.cacheBound = true;
        radio.cacheService.requestLoad("Radio19783_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        // The reference is dropped along with the flag, so cacheService may be null after a
        // disconnect.
        radio.cacheService = null;
    }
}
