package com.mivorio.dev137436.app238723;

////////////////////////////////////////////////////////////////////////////////

/**
 * Radio19764's progress tick: shows the service's play position in the seek bar and the time
 * view, and posts itself again a second later while the service plays.
 */
final class Radio19764ProgressUpdater implements Runnable
{
    final Radio19764 radio;

    ////////////////////////////////////////////////////////////////////////////

    Radio19764ProgressUpdater(final Radio19764 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            // A value of -1 means no position is available; the display then shows "0:00".
            final int position = radio.audioService.getPosition();

            if (radio.seekBar != null)
            {
                // The raw position goes to the seek bar, -1 included; only the time text replaces
                // -1.
                radio.seekBar.setProgress(position);
            }

            if (position != -1)
            {
                radio.setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
                radio.setCurrentTime("0:00");
            }

            // Reposting only while playing ends the loop on pause or stop; without a time view
            // there is no repost either.
            if ((radio.audioService.isPlaying()) && (radio.currentTimeView != null))
            {
                // View.postDelayed runs the runnable on the UI thread, so it may touch the views.
                radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
}
