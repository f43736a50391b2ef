/*
 * Makes Radio19766's current-time view blink. Each run shows the view when hasShareProvider is
 * true and hides it when the flag is false, then inverts the flag. Successive runs therefore
 * alternate.
 */
package com.mivorio.dev137436.app238723;

import android.view.View;

////////////////////////////////////////////////////////////////////////////////

final class BlinkRunnableAlt implements Runnable
{
    final Radio19766 radio;

    ////////////////////////////////////////////////////////////////////////////

    BlinkRunnableAlt(final Radio19766 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void run()
    {
        // If the view is null, the run does nothing and leaves the flag unchanged, so the phase is
        // kept for the next run.
        if (radio.timeCurrentView != null)
        {
            if (radio.hasShareProvider)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.hasShareProvider = !radio.hasShareProvider;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
}
