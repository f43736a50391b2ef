package com.mivorio.dev137436.app238723;

/**
 * Radio19780's file track info result: fills the info fields from the tags read and shows dialog 2
 * in place of progress dialog 3.
 */
final class FileTrackInfoListener implements TrackInfoListener {
    final Radio19780 radio;
    final AudioItem item;

    FileTrackInfoListener(Radio19780 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The progress dialog and task are cleared first, so nothing is left running.
        radio.removeDialog(3);
        // With the task cleared, nothing is left that a cancel could stop.
        Radio19780.clearTrackInfoTask(radio);
        // Tags that could not be read (null) still show the dialog, with the title alone.
        radio.trackInfoTitle = item.getTitle();
        // Each field falls back to an empty string, so an earlier item's values never remain.
        radio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        radio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        radio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Every newly shown dialog starts at the top.
        Radio19780.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        // Dropped only after the fields are filled, from this listener's own item reference.
        Radio19780.clearPendingTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
