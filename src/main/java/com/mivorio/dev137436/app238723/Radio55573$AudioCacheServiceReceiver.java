/*
 * Receives the audio cache broadcasts that the activity registers in onStart and keeps that
 * activity; receiving one changes no state or view.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio55573$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Radio55573 activity;

  public Radio55573$AudioCacheServiceReceiver(Radio55573 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Radio55573.isCacheEnabled();
  }
}
