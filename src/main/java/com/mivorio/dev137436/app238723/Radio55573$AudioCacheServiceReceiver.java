package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache-service broadcasts; caching is disabled, so it takes no action.
 */
public class Radio55573$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Radio55573 activity;

  public Radio55573$AudioCacheServiceReceiver(Radio55573 paramRadio55573)
  {
    this.activity = paramRadio55573;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    Radio55573.isCacheEnabled();
  }
}
