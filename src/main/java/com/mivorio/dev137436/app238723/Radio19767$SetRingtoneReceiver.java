/*
 * Receives SetRingtoneService's success and error broadcasts for the Radio19767 screen, which
 * creates it with itself in onStart and unregisters it in onStop; actions are matched by exact
 * string comparison.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19767$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio19767 activity;

    public Radio19767$SetRingtoneReceiver(final Radio19767 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do once the ringtone is set.
        }
        else if ("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not shown here.
        }
    }

}
