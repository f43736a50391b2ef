/*
 * Dialog button handler: whichever button was pressed, it only marks the radio screen's info
 * dialog as no longer shown.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class ClickDialogListener implements android.content.DialogInterface.OnClickListener
{
    final Radio19776 radio;

    ClickDialogListener(Radio19776 radio2)
    {
        radio = radio2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.infoDialogShown = false;
    }
}
