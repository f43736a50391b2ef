/*
 * Holds a reference to the activity that builds it, but its receive handler is empty, so the cache
 * broadcasts the activity registers it for change nothing.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19765$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio19765 radio;

  public Radio19765$AudioCacheServiceReceiver(Radio19765 radio)
  {
    this.radio = radio;
  }

  public void onReceive(Context context, Intent intent)
  {
  }
}
