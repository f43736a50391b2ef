package com.mivorio.dev137436.app238723;

/**
 * Radio19780's progress updater: shows the playback position in the seek bar and elapsed time,
 * then posts itself again every second while playing.
 */
final class Radio19780ProgressUpdater implements Runnable {
    final Radio19780 radio;

    Radio19780ProgressUpdater(Radio19780 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no service, nothing is shown and this does not post itself again.
        if (radio.audioService != null) {
            // A position of -1 means unknown and shows as 0:00.
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            Radio19780.showElapsedTime(radio, position != -1 ? Radio19780.formatTime(position) : "0:00");
            if (radio.audioService.isPlaying() && radio.elapsedTimeText != null) {
                // Ticks are posted on the elapsed time view, so without it the updates end even
                // while playing.
                radio.elapsedTimeText.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
