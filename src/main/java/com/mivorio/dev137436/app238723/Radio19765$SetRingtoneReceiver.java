/*
 * Keeps the activity it was built with and receives the ringtone service's result broadcasts, but
 * the action is only compared against the set and error names, and neither outcome changes
 * anything on screen.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19765$SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio19765 radio;

  public Radio19765$SetRingtoneReceiver(Radio19765 radio1)
  {
    super();
    this.radio = radio1;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action))
    {
      "com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action);
    }
  }
}
