/*
 * When its dialog is cancelled, this stops the running info task with cancel(true), which allows
 * interruption. It then forgets the task and the pending item and removes dialog 3. With no task
 * running, cancelling does nothing, and dialog 3 is left in place.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class TaskCancelDialogListener implements DialogInterface.OnCancelListener
{
    final Radio19768 radio;
    
    TaskCancelDialogListener(Radio19768 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            radio.pendingTrackItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
