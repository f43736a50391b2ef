/*
 * Copies the audio service's position into the seek bar and the elapsed time text. It reposts
 * itself every 1000 ms while the service reports playing. Once isPlaying is false it stops
 * reposting, and the loop stays idle until something posts it again.
 */
package com.mivorio.dev137436.app238723;

final class Radio19771ProgressUpdater implements Runnable {
    final Radio19771 radio;

    Radio19771ProgressUpdater(Radio19771 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                
                // A position of -1 still goes to the seek bar unchanged, but the text shows 0:00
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
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } 
            else {
                // Without a seek bar, only the time text is updated, and the repost goes through
                // timeCurrentView instead.
                int position = radio.audioService.getPosition();

                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else
                    radio.setTimeText("0:00");

                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        } 
    } 
}
