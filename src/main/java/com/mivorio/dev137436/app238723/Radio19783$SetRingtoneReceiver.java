/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while Radio19783 is
 * started; onReceive reads the action and makes no change to the screen for either.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19783$SetRingtoneReceiver extends BroadcastReceiver
{

    final Radio19783 radio;

    public Radio19783$SetRingtoneReceiver(Radio19783 radio1)
    {
        super();
        radio = radio1;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action);
        }
    }
}
