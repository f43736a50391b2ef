/*
 * Each run toggles the current-time view between visible and invisible. The activity's
 * suppressNowPlaying flag serves as the blink phase and is flipped afterwards. When the time view
 * is null, nothing changes, including the flag.
 */
package com.mivorio.dev137436.app238723;

import android.view.View;

final class Radio19769BlinkRunnable implements Runnable
{
    final Radio19769 radio;
    
    Radio19769BlinkRunnable(Radio19769 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.timeCurrentView != null)
        {
            
            if (radio.suppressNowPlaying)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.suppressNowPlaying = !radio.suppressNowPlaying;
        }
    }
}
