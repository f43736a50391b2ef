package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks Radio55572's cache service connection and loads this screen's cache file as soon as it
 * connects.
 */
final class CacheServiceConnection8 implements ServiceConnection {
	final Radio55572 radio;

	CacheServiceConnection8(Radio55572 r) {
		radio = r;
	}

	/**
	 * The binder must be the service's LocalBinder, or the cast throws. The bound flag is set
	 * before the load is asked for.
	 */
	public final void onServiceConnected(ComponentName name, IBinder service) {
		LocalBinder binder = (LocalBinder)service;
		radio.audioCacheService = (AudioCacheService)binder.getReference();
		radio.cacheServiceBound = true;
		// The file name keys this screen's cache data.
		radio.audioCacheService.requestLoad("Radio55572_cache.dat");
	}

	/**
	 * Android calls this when the service's process is lost, not on unbind. The cache task
	 * reference goes along with the bound flag.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheServiceBound = false;
		radio.cacheTask = null;
	}
}
