/*
 * Receives the bind result for the audio cache service on behalf of Radio19765. On connect it
 * takes the service out of the LocalBinder, stores it on the radio with cacheBound set, and asks
 * it to load the radio's own cache file. On disconnect it clears both fields, so code that checks
 * them sees the service as gone.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

////////////////////////////////////////////////////////////////////////////////

final class CacheServiceConnection implements ServiceConnection
{
    final Radio19765 radio;

    ////////////////////////////////////////////////////////////////////////////

    CacheServiceConnection(final Radio19765 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service)
    {
        // The cast works only for a LocalBinder; any other IBinder handed in here throws
        // ClassCastException.
        final LocalBinder binder = (LocalBinder)service;

        radio.audioCacheService = (AudioCacheService)binder.getReference();
        radio.cacheBound = true;

        // The load request is made only after the service reference and flag are stored on the
        // radio.
        radio.audioCacheService.requestLoad("Radio19765_cache.dat");

    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        radio.cacheBound = false;
        radio.audioCacheService = null;

    }

    ////////////////////////////////////////////////////////////////////////////
}
