/*
 * Holds the activity that registers it in onStart for the ringtone-set and ringtone-error
 * broadcasts; onReceive compares the action with both names and changes no state or view.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio55573$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Radio55573 activity;

  public Radio55573$SetRingtoneReceiver(Radio55573 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action);
    }
  }
}
