/*
 * Reads Radio19764.trackInfoScrollY when it runs, not when it is built, so it uses the offset
 * current at that moment; TrackInfoError sets that offset to zero for a fresh dialog.
 */
package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

////////////////////////////////////////////////////////////////////////////////

/**
 * Scrolls Radio19764's track info dialog back to the saved offset once it is laid out.
 */
final class TrackInfoScroller implements Runnable
{
    final Radio19764 radio;
    final ScrollView scrollView;

    ////////////////////////////////////////////////////////////////////////////

    TrackInfoScroller(final Radio19764 radio, final ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void run()
    {
        // x stays 0 because only the vertical offset is kept.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    ////////////////////////////////////////////////////////////////////////////
}
