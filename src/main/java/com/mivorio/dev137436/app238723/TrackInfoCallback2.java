/*
 * Receives the result of a track-info lookup for one item, fills the activity's fields from it,
 * and shows dialog 2 after removing dialog 3 and clearing the task.
 */
package com.mivorio.dev137436.app238723;

final class TrackInfoCallback2 implements TrackInfoListener {
    final AudioItem item;
    final Radio19781 radio;

    TrackInfoCallback2(Radio19781 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override // com.mivorio.dev137436.app238723.TrackInfoListener
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.clearTrackInfoTask();
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank and only the
        // title and description filled.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // No stream details apply to this lookup, so the field is blanked to drop text from an
        // earlier stream lookup.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.resetTrackInfoScroll();
        this.radio.showingTrackInfo = true;
        this.radio.clearTrackInfoItem();
        this.radio.showDialog(2);
    }
}
