/*
 * On cancel, stops a running info lookup with cancel(true), drops the pending item and removes
 * dialog id 3; with no task running it does nothing.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
    final Radio19776 radio;

    CancelTaskListener3(Radio19776 radio2) {
        radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
