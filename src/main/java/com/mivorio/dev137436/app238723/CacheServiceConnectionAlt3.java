package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks Radio55573's cache service connection and loads this screen's cache file as soon as it
 * connects.
 */
final class CacheServiceConnectionAlt3
  implements ServiceConnection
{
  final Radio55573 activity;

  CacheServiceConnectionAlt3(Radio55573 activity)
  {
    this.activity = activity;
  }

  /**
   * The service is stored and marked bound before the load request, so the screen sees it as bound
   * from then on.
   */
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    LocalBinder binder = (LocalBinder)service;
    this.activity.audioCacheService = ((AudioCacheService)binder.getReference());
    this.activity.cacheServiceBound = true;
    // The file name keys this screen's cache data.
    this.activity.audioCacheService.requestLoad("Radio55573_cache.dat");
  }

  /**
   * Android calls this when the service's process is lost, not on unbind. The background task is
   * cleared here too.
   */
  public final void onServiceDisconnected(ComponentName name)
  {
    this.activity.cacheServiceBound = false;
    Radio55573.clearBackgroundTask(this.activity);
  }
}
