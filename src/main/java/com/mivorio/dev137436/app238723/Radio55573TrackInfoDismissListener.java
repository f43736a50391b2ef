package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Clears Radio55573's track-info flag when the dialog button is clicked.
 */
final class Radio55573TrackInfoDismissListener
  implements DialogInterface.OnClickListener
{
  final Radio55573 activity;

  Radio55573TrackInfoDismissListener(Radio55573 paramRadio55573)
  {
    this.activity = paramRadio55573;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.showingTrackInfo = false;
  }
}
