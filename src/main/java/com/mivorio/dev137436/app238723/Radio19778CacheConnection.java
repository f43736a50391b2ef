/*
 * On connect, stores the bound cache service on the activity, marks it initialized, asks the
 * service to load Radio19778_cache.dat, and calls Playlist.checkState. On disconnect it clears
 * initialized and expandTask.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio19778CacheConnection implements ServiceConnection
{
    @Override
    public final void onServiceConnected(final ComponentName component, final IBinder boundService)
    {
        // The cast needs a LocalBinder whose reference is an AudioCacheService; any other binder
        // throws ClassCastException.
        m_radio.audioCacheService = (AudioCacheService) ((LocalBinder) boundService).getReference();
        m_radio.initialized = true;

		m_radio.audioCacheService.requestLoad("Radio19778_cache.dat");

        Playlist.checkState();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName component)
    {
        m_radio.initialized = false;
        // The service reference is left in place; only the flag and the cache task are cleared.
        m_radio.expandTask = null;
        Playlist.checkState();
    }

	Radio19778CacheConnection(final Radio19778 radio)
	{
		m_radio = radio;
	}

	final Radio19778 m_radio;
}
