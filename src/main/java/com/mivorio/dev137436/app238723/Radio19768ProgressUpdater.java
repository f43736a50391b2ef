package com.mivorio.dev137436.app238723;

/**
 * Updates the position display, and while playing, posts itself again one second later.
 */
final class Radio19768ProgressUpdater implements Runnable
{
    final Radio19768 radio;
    
    Radio19768ProgressUpdater(Radio19768 radio)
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
                int pos = radio.audioService.getCurrentPosition();
                // A position of -1 is shown as "0:00"; the seek bar still receives -1.
                if (pos != -1)
                {
                    radio.seekBar.setProgress(pos);
                    Radio19768.setCurrentTime(radio, Radio19768.formatTime(pos));
                }
                else
                {
                    radio.seekBar.setProgress(pos);
                    Radio19768.setCurrentTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            }
            else
            {
                // Without a seek bar only the time text is updated, and the repost goes through
                // the time view.
                Radio19768.resetPlaybackFlags();
                int pos = radio.audioService.getCurrentPosition();
                if (pos != -1) 
                {
                    Radio19768.setCurrentTime(radio, Radio19768.formatTime(pos));
                } 
                else 
                {
                    Radio19768.setCurrentTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
