package com.mivorio.dev137436.app238723;

/**
 * Radio19782's position updater: shows the service's position on the seek bar and in the time
 * view, and posts itself again every second while the service plays.
 */
final class Radio19782ProgressUpdater implements Runnable {
    final Radio19782 radio;

    Radio19782ProgressUpdater(Radio19782 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // With no service, nothing is drawn and nothing is posted again.
        if (this.radio.audioService != null) {
            int position = this.radio.audioService.getPosition();
            if (this.radio.seekBar != null) {
                this.radio.seekBar.setProgress(position);
            }
            // -1 means no position is known; the display then shows 0:00.
            Radio19782.setTimeTextFor(this.radio, position != -1 ? Radio19782.formatTime(position) : "0:00");
            if (this.radio.audioService.isPlaying()) {
                // The next tick goes on the seek bar, or on the time view without one. With
                // neither, the ticks end even while playing.
                if (this.radio.seekBar != null) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                } else if (this.radio.timeCurrentView != null) {
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
