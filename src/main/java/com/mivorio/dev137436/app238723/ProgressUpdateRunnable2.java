/*
 * Shows the audio service's playback position on the Radio19767 screen and posts
 * radio.positionRunnable again after 1000 ms only while the service reports playing, so updates
 * stop once playback pauses or ends. The seek bar is also moved and used for posting when it
 * exists; otherwise the current-time view does the posting. With no audio service, nothing is
 * shown or posted.
 */
package com.mivorio.dev137436.app238723;

final class ProgressUpdateRunnable2 implements Runnable {

    // --- Fields ---
    final Radio19767 radio;

    // --- Constructors (internal) ---
    ProgressUpdateRunnable2(Radio19767 r) {
        radio = r;
    }

    // --- Public instance methods ---
    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int pos = radio.audioService.getPosition();
                String text;
                // A position of -1 is shown as 0:00.
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    text = TimeFormatter.format(pos);
                }
                else {
                    radio.seekBar.setProgress(pos);
                    text = "0:00";
                }
                radio.setTimeCurrent(text);
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionRunnable, 1000);
                }
            }
            else {
                String text;
                int pos = radio.audioService.getPosition();
                if (pos != -1) {
                    text = TimeFormatter.format(pos);
                }
                else {
                    text = "0:00";
                }
                radio.setTimeCurrent(text);
                if (radio.audioService.isPlaying()) {
                    // This path needs timeCurrentView to be non-null whenever there is no seek
                    // bar.
                    radio.timeCurrentView.postDelayed(radio.positionRunnable, 1000);
                }
            }
        }
    }
}
