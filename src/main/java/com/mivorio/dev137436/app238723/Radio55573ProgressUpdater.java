package com.mivorio.dev137436.app238723;

/**
 * Radio55573's progress tick: shows the service's play position in the seek bar and the time
 * view, and posts itself again a second later while the service plays.
 */
final class Radio55573ProgressUpdater
  implements Runnable
{
  final Radio55573 activity;

  Radio55573ProgressUpdater(Radio55573 activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    // With no service bound, nothing is updated and no next tick is posted.
    if (this.activity.audioService != null)
    {
      // -1 means no position is known, which is shown as 0:00.
      int position = this.activity.audioService.getPosition();
      if (this.activity.seekBar != null) {
        // A position of -1 goes to the bar as it is; ProgressBar clamps it to 0.
        this.activity.seekBar.setProgress(position);
      }
      Radio55573.updateTimeText(this.activity, position != -1 ? Radio55573.formatTime(position) : "0:00");
      // Ticks stop once playback stops or the time view is gone, and a later start must post the
      // runnable again.
      if ((this.activity.audioService.isPlaying()) && (this.activity.timeCurrentView != null)) {
        this.activity.timeCurrentView.postDelayed(this.activity.updateProgressRunnable, 1000L);
      }
    }
  }
}
