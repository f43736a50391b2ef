/*
 * Receives a TrackInfo result for one AudioItem and fills the Radio19766 track-info fields. Title
 * and description come from the item, and artist, album and year come from the result or are
 * blanked when it is null. The stream summary is always empty. Dialog 3 is removed first, the
 * times are updated, showingTrackInfo is set and dialog 2 is shown last.
 */
package com.mivorio.dev137436.app238723;

final class TrackInfoLoadedHandler implements TrackInfoListener {

    // --- Fields ---
    final Radio19766 radio;
    final AudioItem item;

    // --- Constructors (internal) ---
    TrackInfoLoadedHandler(Radio19766 r, AudioItem i) {
        radio = r;
        item = i;
    }

    // --- Public instance methods ---
    @Override
    public final void onTrackInfo(TrackInfo ti) {
        radio.removeDialog(3);
        radio.onOpenMetadataUI();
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
        radio.updateTrackInfoTimes();
        radio.showingTrackInfo = true;
        radio.onCloseMetadataUI();
        radio.showDialog(2);
    }
}
