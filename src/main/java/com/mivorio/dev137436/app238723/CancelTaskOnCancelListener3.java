/*
 * When the dialog is cancelled, interrupts the running track task, clears its item and task
 * through the activity's helpers, and removes the dialog with id 3; otherwise it does nothing.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener3 implements DialogInterface.OnCancelListener {
    final Radio19783 radio;

    CancelTaskOnCancelListener3(Radio19783 r) {
        radio = r;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.trackTask != null) {
            radio.trackTask.cancel(true);
            radio.clearTrackInfoItem();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
