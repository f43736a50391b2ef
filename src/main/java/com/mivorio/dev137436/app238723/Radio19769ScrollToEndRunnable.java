package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

/**
 * Scrolls Radio19769's track info view back to its saved vertical position.
 */
final class Radio19769ScrollToEndRunnable implements Runnable
{
    final Radio19769 radio;
    final ScrollView scrollView;

    Radio19769ScrollToEndRunnable(Radio19769 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // The offset is read when the runnable runs, not when it is made, so the value saved last
        // applies.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
