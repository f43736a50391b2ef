package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, keeps the cache service and starts loading its saved state from a fixed file name.
 */
final class Radio19778CacheConnection implements ServiceConnection
{
    @Override
    public final void onServiceConnected(final ComponentName component, final IBinder boundService)
    {
        m_radio.cacheService = (AudioCacheService) ((LocalBinder) boundService).getReference();
        m_radio.cacheServiceBound = true;

		m_radio.cacheService.requestLoad("Radio19778_cache.dat");

        Radio19778.isDebugEnabled();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName component)
    {
        m_radio.cacheServiceBound = false;
        // Only the bound flag changes here, with the service reference left in place.
        Radio19778.cacheStarted(m_radio);
        Radio19778.isDebugEnabled();
    }

	Radio19778CacheConnection(final Radio19778 radio)
	{
		m_radio = radio;
	}

	final Radio19778 m_radio;
}
