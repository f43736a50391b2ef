/*
 * Binds the activity to the cache service. On connect it stores the reference, marks it bound and
 * asks it to load a named cache file. On disconnect it clears both the flag and the reference, so
 * later code sees null.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

    // --- Fields ---
    final Radio19767 radio;

    // --- Constructors (internal) ---
    CacheServiceConnection2(Radio19767 r) {
        radio = r;
    }

    // --- Public instance methods ---
    @Override
    public final void onServiceConnected(ComponentName name, IBinder iService) {
        LocalBinder binder = (LocalBinder) iService;
        radio.audioCacheService = (AudioCacheService) binder.getReference();
        radio.cacheBound = true;
        radio.audioCacheService.requestLoad("Radio19767_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.audioCacheService = null;
    }
}
