package com.mivorio.dev137436.app238723;

import android.app.Activity;
import android.content.Intent;

/**
 * A screen launch waiting to be run: the activity it starts from and the intent it starts.
 */
public final class LaunchRequest implements Runnable {
    final Activity activity;
    final Intent intent;

    public LaunchRequest(final Activity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // Starts from the stored activity, whichever thread or time the request runs at.
        activity.startActivity(intent);
    }
}
