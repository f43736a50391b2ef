package com.mivorio.dev137436.app238723;

import android.view.View;

////////////////////////////////////////////////////////////////////////////////

/**
 * Radio19764's blink runnable: each run shows or hides the time view in turn, so the progress
 * timer makes the time text blink.
 */
final class Radio19764ProgressTimerCallback implements Runnable
{
    final Radio19764 radio;

    ////////////////////////////////////////////////////////////////////////////

    Radio19764ProgressTimerCallback(final Radio19764 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void run()
    {
        // Does nothing until the time view exists.
        if (radio.currentTimeView != null)
        {
            // The flag is read before it is flipped, so a run with timeShown true shows the view
            // and the next run hides it.
            if (radio.timeShown)
            {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Only flipped while the view exists, so the phase does not advance before the view is
            // found.
            radio.timeShown = !radio.timeShown;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
}
