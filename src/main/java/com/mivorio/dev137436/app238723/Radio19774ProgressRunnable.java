package com.mivorio.dev137436.app238723;

/**
 * Updates the seek bar and elapsed time, and posts itself again every second while playing.
 */
final class Radio19774ProgressRunnable implements Runnable {
    final Radio19774 activity;

    Radio19774ProgressRunnable(Radio19774 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a service, nothing updates and the loop stops.
        if (activity.audioService != null) {
            int position = activity.audioService.getPosition();
            if (activity.seekBar != null) {
                activity.seekBar.setProgress(position);
            }
            // -1 means there is no position, shown as "0:00".
            Radio19774.updateTimeText(activity, position != -1 ? Radio19774.formatTime(position) : "0:00");

            // Reposting only while playing ends the loop once playback stops; something else must
            // post it again to resume.
            if (activity.audioService.isPlaying() && activity.timeCurrentView != null) {
                activity.timeCurrentView.postDelayed(activity.progressRunnable, 1000L);
            }
        }
    }
}
