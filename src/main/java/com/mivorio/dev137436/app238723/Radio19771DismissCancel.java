/*
 * When its dialog is cancelled, it stops a pending track info lookup and drops the lookup's item,
 * its task and dialog 3. If no lookup is pending, it does nothing.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class Radio19771DismissCancel implements DialogInterface.OnCancelListener {
    final Radio19771 radio;

    Radio19771DismissCancel(Radio19771 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
