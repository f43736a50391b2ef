package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Clears Radio55573's track-info flag when the dialog button is clicked.
 */
final class Radio55573TrackInfoDismissListener
  implements DialogInterface.OnClickListener
{
  final Radio55573 activity;

  Radio55573TrackInfoDismissListener(Radio55573 activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // Any button clears the flag and which is ignored; a cancel is handled by its own listener.
    this.activity.showingTrackInfo = false;
  }
}
