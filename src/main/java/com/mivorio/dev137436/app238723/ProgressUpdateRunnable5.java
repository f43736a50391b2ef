/*
 * Updates the playback position display from the service and posts progressUpdater again after
 * 1000 ms while playback continues. With a seek bar, it moves the bar, updates the time text and
 * posts on the bar. Without one, it updates only the text and posts on the time view.
 */
package com.mivorio.dev137436.app238723;

final class ProgressUpdateRunnable5 implements Runnable {
    final Radio19781 radio;

    ProgressUpdateRunnable5(Radio19781 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // With no service, nothing is shown and no further update is scheduled.
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 is shown as "0:00" instead of being formatted; the bar still
                // receives the raw value.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                // When playback is not running the cycle ends here, because nothing is posted
                // again.
                if (this.radio.audioService.isPlaying()) {
                    // It posts the shared progressUpdater field rather than this instance, so
                    // replacing that field changes what runs next.
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
                    return;
                }
                return;
            }
            Radio19781.isDebugEnabled();
            int position2 = this.radio.audioService.getPosition();
            if (position2 != -1) {
                this.radio.setTimeText(TimeFormatter.format(position2));
            } else {
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.timeCurrent.postDelayed(this.radio.progressUpdater, 1000L);
            }
        }
    }
}
