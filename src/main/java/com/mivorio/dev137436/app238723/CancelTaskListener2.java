/*
 * When the dialog is cancelled while a loadTask exists, it interrupts that task, calls
 * onCloseMetadataUI and then onOpenMetadataUI, and removes dialog 3. With no task it does nothing,
 * and loadTask itself is not cleared here.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    // --- Fields ---
    final Radio19766 radio;

    // --- Constructors (internal) ---
    CancelTaskListener2(Radio19766 r) {
        radio = r;
    }

    // --- Public instance methods ---
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            radio.onCloseMetadataUI();
            radio.onOpenMetadataUI();
            radio.removeDialog(3);
        }
    }
}
