/*
 * Receives a TrackInfo result for one AudioItem and fills the Radio19767 track-info fields.
 * Artist, album and year come from the result or are blanked when it is null, title and
 * description come from the item, and the stream summary is always empty. It also removes dialog
 * 3, clears the loader and pending item, resets the saved scroll to 0, sets showingTrackInfo and
 * shows dialog 2.
 */
package com.mivorio.dev137436.app238723;

final class TrackInfoLoadedHandlerAlt implements TrackInfoListener {

    // --- Fields ---
    final Radio19767 radio;
    final AudioItem item;

    // --- Constructors (internal) ---
    TrackInfoLoadedHandlerAlt(Radio19767 r, AudioItem i) {
        radio = r;
        item = i;
    }

    // --- Public instance methods ---
    @Override
    public final void onTrackInfo(TrackInfo ti) {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        if (ti != null) {
            radio.trackInfoArtist = ti.getArtist();
            radio.trackInfoAlbum = ti.getAlbum();
            radio.trackInfoYear = ti.getYear();
        }
        else {
            String empty = "";
            radio.trackInfoArtist = empty;
            radio.trackInfoAlbum = empty;
            radio.trackInfoYear = empty;
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
