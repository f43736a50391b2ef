package com.mivorio.dev137436.app238723;

/**
 * Shows and hides Radio55573's time view in turn on each run, so the progress timer makes it
 * blink.
 */
final class BlinkRunnableAlt3
  implements Runnable
{
  final Radio55573 activity;

  BlinkRunnableAlt3(Radio55573 activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    // Without a time view, nothing changes, not even the flag.
    if (this.activity.timeCurrentView != null)
    {
      // 0 is VISIBLE and 4 is INVISIBLE, which keeps the view's layout space while hidden.
      this.activity.timeCurrentView.setVisibility(this.activity.hasWakeLock ? 0 : 4);
      // True after a run that hid the view, so the next run shows it again.
      this.activity.hasWakeLock = (!this.activity.hasWakeLock);
    }
  }
}
