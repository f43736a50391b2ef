/*
 * Copies the audio service's position into the seek bar and the current time text. It reposts
 * itself every 1000 ms as long as the service reports playing. When isPlaying turns false it stops
 * reposting, so the loop ends until something posts it again.
 */
package com.mivorio.dev137436.app238723;

final class Radio19772ProgressUpdater implements Runnable {
    final Radio19772 radio;

    Radio19772ProgressUpdater(Radio19772 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                
                // A position of -1 is still passed to the seek bar as is, but the text shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } 
            else {
                
                // With no seek bar, only the time text changes, and the next run is posted through
                // currentTimeView.
                int position = radio.audioService.getPosition();

                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else
                    radio.setTimeText("0:00");

                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
            }
        } 
    } 
}
