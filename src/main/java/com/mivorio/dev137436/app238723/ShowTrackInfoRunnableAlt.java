/*
 * Fills the Radio19767 track-info fields from one AudioItem alone: title and description come from
 * the item, while artist, album, year and the stream summary are blank. Before showing dialog 2 it
 * removes dialog 3, clears the loader and pending item, and resets the saved scroll to 0, so a
 * later scroll restore goes to the top.
 */
package com.mivorio.dev137436.app238723;

final class ShowTrackInfoRunnableAlt implements Runnable {

    // --- Fields ---
    final Radio19767 radio;
    final AudioItem item;

    // --- Constructors (internal) ---
    ShowTrackInfoRunnableAlt(Radio19767 r, AudioItem i) {
        radio = r;
        item = i;
    }

    // --- Public instance methods ---
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        String empty = "";
        radio.trackInfoArtist = empty;
        radio.trackInfoAlbum = empty;
        radio.trackInfoYear = empty;
        radio.trackInfoShoutcast = empty;
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
