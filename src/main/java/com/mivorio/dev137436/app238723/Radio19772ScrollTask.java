/*
 * When run, scrolls the given ScrollView back to the vertical offset saved in Radio19772's
 * trackInfoScrollY, keeping x at zero.
 */
package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

final class Radio19772ScrollTask implements Runnable {
    final Radio19772 radio;
    final ScrollView view;

    Radio19772ScrollTask(Radio19772 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
