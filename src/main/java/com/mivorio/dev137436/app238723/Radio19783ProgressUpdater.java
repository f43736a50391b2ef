package com.mivorio.dev137436.app238723;

/**
 * Radio19783's position updater: shows the service's position on the seek bar and in the time
 * view, and posts itself again every second while the service plays.
 */
final class Radio19783ProgressUpdater implements Runnable {
    final Radio19783 radio;

    Radio19783ProgressUpdater(Radio19783 radio) {
        this.radio = radio;
    }

    public final void run() {
        // With no service, nothing is drawn and nothing is posted again.
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            // -1 means no position is known; the display then shows 0:00.
            radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying()) {
                // The next tick goes on the seek bar, or on the time view without one. With
                // neither, the ticks end even while playing.
                if (radio.seekBar != null) {
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
                } else if (radio.timeCurrentView != null) {
                    radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
                }
            }
        }
    }
}
