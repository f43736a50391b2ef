/*
 * Hands the bound cache service to Radio19764: on connect it stores the service taken from the
 * LocalBinder in the screen's shared audioCacheService field and asks it to load the screen's
 * cache file. On disconnect the field is cleared, so the screen holds a service only between the
 * two callbacks.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

////////////////////////////////////////////////////////////////////////////////

/**
 * Radio19764's connection to the AudioCacheService: it asks the service to load this screen's
 * own cache file.
 */
final class Radio19764CacheServiceConnection implements ServiceConnection
{
    final Radio19764 radio;

    ////////////////////////////////////////////////////////////////////////////

    Radio19764CacheServiceConnection(final Radio19764 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service)
    {
        // A binder that is not a LocalBinder makes this cast throw ClassCastException.
        final LocalBinder binder = (LocalBinder)service;

        radio.audioCacheService = (AudioCacheService)binder.getReference();

        // The load is requested only after the field is set.
        radio.audioCacheService.requestLoad("Radio19764_cache.dat");
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        // Later code sees no cache service.
        radio.audioCacheService = null;
    }

    ////////////////////////////////////////////////////////////////////////////
}
