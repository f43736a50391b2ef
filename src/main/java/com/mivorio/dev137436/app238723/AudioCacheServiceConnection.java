package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio19779's cache service connection: on binding, keeps the cache service and starts loading
 * its saved state from this screen's file.
 */
final class AudioCacheServiceConnection implements ServiceConnection
{
	AudioCacheServiceConnection(final Radio19779 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName component, final IBinder boundService)
	{
		// The binder must be a LocalBinder whose reference is an AudioCacheService, or these casts
		// throw ClassCastException.
		m_radio.audioCacheService = (AudioCacheService) ((LocalBinder) boundService).getReference();
		m_radio.cacheServiceBound = true;
		// Loading is asked for only once bound; this file name ties the saved state to this
		// screen.
		m_radio.audioCacheService.requestLoad("Radio19779_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName component)
	{
		// The service reference is left in place; only the flag and the cache task are cleared.
		m_radio.cacheServiceBound = false;
		m_radio.pendingTrackAction = null;
	}

	final Radio19779 m_radio;
}
