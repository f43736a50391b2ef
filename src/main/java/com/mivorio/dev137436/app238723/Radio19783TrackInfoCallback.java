package com.mivorio.dev137436.app238723;

/**
 * Fills Radio19783's track-info dialog from the tags read for one item and shows it; a null
 * result still opens the dialog, with the tag fields blank.
 */
final class Radio19783TrackInfoCallback implements TrackInfoListener {
    final Radio19783 radio;
    final AudioItem item;

    Radio19783TrackInfoCallback(Radio19783 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();
        // Only a null result blanks the tags; otherwise the getters' values are used as they are.
        radio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        radio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        radio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        // Stream details never apply to a file.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        // item is held by this callback, so clearing the screen's pending item does not touch the
        // fields set above.
        radio.clearTrackInfoItem();
        radio.showDialog(2);
    }
}
