package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Clears Radio55573's track-info flag when the dialog is cancelled.
 */
final class Radio55573TrackInfoCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio55573 activity;

  Radio55573TrackInfoCancelListener(Radio55573 activity)
  {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog)
  {
    // Cancelling skips the click listener, so the flag must be cleared here too.
    this.activity.showingTrackInfo = false;
  }
}
