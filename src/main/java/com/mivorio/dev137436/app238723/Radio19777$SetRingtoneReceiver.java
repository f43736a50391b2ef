package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19777$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio19777 radio;

    public Radio19777$SetRingtoneReceiver(final Radio19777 parent) {
        radio = parent;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Both ringtone results are received but cause no change on this screen.
        if ("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
