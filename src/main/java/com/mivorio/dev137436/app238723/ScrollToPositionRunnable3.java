/*
 * Scrolls the given view vertically to the activity's trackInfoScrollY, keeping x at 0. The offset
 * is read when the runnable runs, not when it is built, so later changes to it still apply.
 */
package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable
{
    final Radio19768 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Radio19768 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
