/*
 * Repeating tick that shows the playback position. Each run reads the audio service's position,
 * writes it to the progress bar when there is one and to the time text, and posts itself again one
 * second later while audio is playing, so the loop stops on its own once playback stops.
 */
package com.mivorio.dev137436.app238723;

final class PositionUpdaterB implements Runnable {
    final Radio19777 radio;

    PositionUpdaterB(Radio19777 radio2) {
        radio = radio2;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.progressBar != null) {
                int currentPosition = radio.audioService.getPosition();
                // A position of -1 means there is none: the bar is still given -1 and the text
                // reads 0:00.
                if (currentPosition != -1) {
                    radio.progressBar.setProgress(currentPosition);
                    radio.setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    radio.progressBar.setProgress(currentPosition);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.progressBar.postDelayed(radio.positionUpdater, 1000L);
            } else {
                int currentPosition = radio.audioService.getPosition();
                if (currentPosition != -1)
                    radio.setTimeText(TimeFormatter.format(currentPosition));
                else
                    radio.setTimeText("0:00");
                if (radio.audioService.isPlaying())
                    radio.positionView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
