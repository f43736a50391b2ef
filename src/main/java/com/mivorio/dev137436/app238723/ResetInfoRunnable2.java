/*
 * Shows the track-info dialog with only the item's title and description after removing the dialog
 * with id 3 and clearing the pending item and task. The artist, album, year and stream fields are
 * emptied, and the scroll position goes back to 0.
 */
package com.mivorio.dev137436.app238723;

final class ResetInfoRunnable2 implements Runnable {
    final Radio19785 radio;
    final AudioItem item;

    ResetInfoRunnable2(Radio19785 r, AudioItem i) {
        radio = r;
        item = i;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.currentTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
