/*
 * Scrolls the given ScrollView to x 0 and the radio's trackInfoScrollY. The offset is read when
 * the runnable runs, not when it is built, so a value changed after posting is the one used.
 */
package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

////////////////////////////////////////////////////////////////////////////////

final class ScrollToPositionRunnable implements Runnable
{
    final Radio19765 radio;
    final ScrollView scrollView;

    ////////////////////////////////////////////////////////////////////////////

    ScrollToPositionRunnable(final Radio19765 radio, final ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    ////////////////////////////////////////////////////////////////////////////
}
