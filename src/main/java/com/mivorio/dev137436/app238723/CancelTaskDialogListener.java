package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Cancels a running info task when its progress dialog is cancelled; with no task running, dialog
 * 3 is left in place.
 */
final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Radio19785 radio;

    CancelTaskDialogListener(Radio19785 r) {
        radio = r;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.currentTask != null) {
            radio.currentTask.cancel(true);
            Radio19785.access$5000(radio);
            Radio19785.access$4200(radio);
            radio.removeDialog(3);
        }
    }
}
