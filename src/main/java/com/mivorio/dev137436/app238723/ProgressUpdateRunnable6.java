/*
 * Updates the elapsed-time text, and the seek bar when there is one, from the service's position.
 * It then reposts the updater every 1000 ms while the service is playing, so the loop ends on its
 * own once playback stops.
 */
package com.mivorio.dev137436.app238723;

final class ProgressUpdateRunnable6 implements Runnable {
    final Radio19785 radio;

    ProgressUpdateRunnable6(Radio19785 r) {
        radio = r;
    }

    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows "0:00", while the seek bar still receives the -1
                // unchanged.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // The repost uses the runnable held in radio.progressUpdater, hosted on the
                    // seek bar.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Without a seek bar, the time view hosts the repost, so that view must be
                    // non-null while playing.
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }

    }
}
