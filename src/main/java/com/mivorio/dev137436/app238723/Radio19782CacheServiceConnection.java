package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio19782's connection to the cache service: once bound it asks the service to load this
 * screen's cache file.
 */
final class Radio19782CacheServiceConnection implements ServiceConnection {
    final Radio19782 radio;

    Radio19782CacheServiceConnection(Radio19782 radio) {
        this.radio = radio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a LocalBinder holding an AudioCacheService, or these casts throw.
        this.radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getReference();
        this.radio.cacheBound = true;
        this.radio.audioCacheService.requestLoad("Radio19782_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheBound = false;
        // The reference is dropped along with the flag, so audioCacheService may be null after a
        // disconnect.
        this.radio.audioCacheService = null;
    }
}
