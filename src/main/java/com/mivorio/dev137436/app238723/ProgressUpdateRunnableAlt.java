/*
 * Refreshes Radio19766's playback position display from the audio service. While the service is
 * playing, it reposts the radio's progressRunnable after one second, keeping the display moving.
 * With a seek bar it sets both the bar and the time text; otherwise only the text. With no audio
 * service the run does nothing and the cycle ends.
 */
package com.mivorio.dev137436.app238723;

////////////////////////////////////////////////////////////////////////////////

final class ProgressUpdateRunnableAlt implements Runnable
{
    final Radio19766 radio;

    ////////////////////////////////////////////////////////////////////////////

    ProgressUpdateRunnableAlt(final Radio19766 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                // The position is in milliseconds. A value of -1 is shown as "0:00", and other
                // values go through TimeFormatter.
                final int totalTimeMS = radio.audioService.getPosition();

                if (totalTimeMS != -1)
                {
                    radio.seekBar.setProgress(totalTimeMS);

                    radio.setTimeText(TimeFormatter.format(totalTimeMS));
                }
                else
                {
                    radio.seekBar.setProgress(totalTimeMS);

                    radio.setTimeText("0:00");
                }

                // Reschedules itself every 1000 ms only while the service plays; once that
                // is false the updates stop.
                if (radio.audioService.isPlaying())
                {
                    // The radio's progressRunnable field is what gets reposted, so the next tick
                    // runs whatever that field holds.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            }
            else
            {
                // With no seek bar, only the time text is updated.
                final int totalTimeMS = radio.audioService.getPosition();

                if (totalTimeMS != -1)
                {
                    radio.setTimeText(TimeFormatter.format(totalTimeMS));
                }
                else
                {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying())
                {
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
}
