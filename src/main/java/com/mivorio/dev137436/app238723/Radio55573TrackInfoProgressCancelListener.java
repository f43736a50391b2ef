package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Cancels Radio55573's running info task when its progress dialog is cancelled; with no task
 * running, dialog 3 is left in place.
 */
final class Radio55573TrackInfoProgressCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio55573 activity;

  Radio55573TrackInfoProgressCancelListener(Radio55573 activity)
  {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog)
  {
    if (this.activity.audioTask != null)
    {
      this.activity.audioTask.cancel(true);
      // The task and pending item are cleared after cancel so neither is used again.
      Radio55573.clearAudioTask(this.activity);
      Radio55573.clearPendingTrackInfoItem(this.activity);
      // Removed rather than dismissed, so the next showDialog(3) builds the dialog anew.
      this.activity.removeDialog(3);
    }
  }
}
