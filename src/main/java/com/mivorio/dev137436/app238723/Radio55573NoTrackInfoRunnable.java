package com.mivorio.dev137436.app238723;

import android.widget.Toast;

/**
 * Drops Radio55573's progress dialog and tells the user the track info could not be fetched.
 */
final class Radio55573NoTrackInfoRunnable
  implements Runnable
{
  final Radio55573 activity;

  Radio55573NoTrackInfoRunnable(Radio55573 activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    // removeDialog also discards the dialog, so the next showDialog(3) builds a fresh one.
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
