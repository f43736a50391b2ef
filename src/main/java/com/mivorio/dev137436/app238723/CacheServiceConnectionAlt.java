/*
 * Receives the bind result for the audio cache service on behalf of Radio19766. On connect it
 * takes the service out of the LocalBinder, stores it on the radio with pendingLoad set, and
 * requests the radio's cache file. On disconnect it resets pendingLoad and nulls the service
 * reference, so checks on either field see no service.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

////////////////////////////////////////////////////////////////////////////////

final class CacheServiceConnectionAlt implements ServiceConnection
{
    final Radio19766 radio;

    ////////////////////////////////////////////////////////////////////////////

    CacheServiceConnectionAlt(final Radio19766 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service)
    {
        // The cast works only for a LocalBinder; any other IBinder given here throws
        // ClassCastException.
        final LocalBinder binder = (LocalBinder)service;

        radio.audioCacheService = (AudioCacheService)binder.getReference();
        radio.pendingLoad = true;

        // The request is made only after the reference and flag are stored on the radio.
        radio.audioCacheService.requestLoad("Radio19766_cache.dat");

    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        radio.pendingLoad = false;
        radio.audioCacheService = null;

    }

    ////////////////////////////////////////////////////////////////////////////
}
