/*
 * Makes the radio's current-time view blink. Each run shows the view when the radio's unusedFlag
 * is true and hides it when the flag is false, then flips the flag. Repeated runs therefore
 * alternate between shown and hidden.
 */
package com.mivorio.dev137436.app238723;

import android.view.View;

////////////////////////////////////////////////////////////////////////////////

final class BlinkRunnable implements Runnable
{
    final Radio19765 radio;

    ////////////////////////////////////////////////////////////////////////////

    BlinkRunnable(final Radio19765 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void run()
    {
        // With no time view, nothing is set and the flag keeps its value, so the next run starts
        // from the same phase.
        if (radio.currentTimeView != null)
        {
            if (radio.unusedFlag)
            {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.unusedFlag = !radio.unusedFlag;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
}
