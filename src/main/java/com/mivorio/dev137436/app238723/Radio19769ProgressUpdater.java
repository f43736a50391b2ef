/*
 * Refreshes the position display from the service: the seek bar when there is one, plus the time
 * text. It reposts itself every 1000 ms only while the service is playing, so the loop ends on its
 * own once playback stops.
 */
package com.mivorio.dev137436.app238723;

final class Radio19769ProgressUpdater implements Runnable
{
    final Radio19769 radio;
    
    Radio19769ProgressUpdater(Radio19769 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                int pos = radio.audioService.getPosition();
                // A position of -1 shows 0:00, and the seek bar is still given -1.
                if (pos != -1)
                {
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormatter.format(pos));
                }
                else
                {
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            }
            else
            {
                // Without a seek bar, the repost goes through timeCurrentView, so that view must
                // be non-null here.
                int pos = radio.audioService.getPosition();
                if (pos != -1) 
                {
                    radio.setTimeText(TimeFormatter.format(pos));
                } 
                else 
                {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
