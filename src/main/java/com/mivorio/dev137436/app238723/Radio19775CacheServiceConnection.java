package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load the state file named for Radio19775.
 */
final class Radio19775CacheServiceConnection implements ServiceConnection {
	final Radio19775 activity;

	Radio19775CacheServiceConnection(Radio19775 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getReference();
		// Loading is asked for on every connection, so each rebind sends another request.
		activity.audioCacheService.requestLoad("Radio19775_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Nulling it lets callers detect the lost service.
		activity.audioCacheService = null;
	}
}
