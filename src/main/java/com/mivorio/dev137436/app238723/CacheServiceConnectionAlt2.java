/*
 * Connects Radio19774 to the audio cache service. On connect it stores the service, marks it bound
 * and requests this screen's cache file; on disconnect it clears the bound flag and the screen's
 * pending task.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load the state file named for Radio19774.
 */
final class CacheServiceConnectionAlt2 implements ServiceConnection {
    final Radio19774 activity;

    CacheServiceConnectionAlt2(Radio19774 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // Any binder other than a LocalBinder makes this cast throw ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getReference();
        activity.cacheServiceBound = true;
        // The file name keys this screen's cache data.
        activity.audioCacheService.requestLoad("Radio19774_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.cacheServiceBound = false;
        Radio19774.clearPendingTask(activity);
    }
}
