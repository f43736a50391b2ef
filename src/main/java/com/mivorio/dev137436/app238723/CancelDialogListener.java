/*
 * Marks the info dialog as no longer shown when the user cancels it, for example with the back
 * key.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
    final Radio19776 radio;

    CancelDialogListener(Radio19776 radio2) {
        radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.infoDialogShown = false;
    }
}
