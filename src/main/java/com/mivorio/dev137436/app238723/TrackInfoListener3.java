/*
 * Receives track details looked up for an item, removes the dialog with id 3, fills the track-info
 * fields and then shows the dialog with id 2. Artist, album and year come from the result, or are
 * emptied when it is null. The stream field is always cleared and the scroll reset to the top.
 */
package com.mivorio.dev137436.app238723;

final class TrackInfoListener3 implements TrackInfoListener {
    final Radio19785 radio;
    final AudioItem item;

    TrackInfoListener3(Radio19785 r, AudioItem i) {
        radio = r;
        item = i;
    }

    public final void onTrackInfo(TrackInfo result) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        if (result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.currentTask = null;
        radio.showDialog(2);
    }
}
