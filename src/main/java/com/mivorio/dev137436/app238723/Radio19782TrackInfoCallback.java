package com.mivorio.dev137436.app238723;

/**
 * Fills Radio19782's track-info dialog from the tags read for one item and shows it; a null
 * result still opens the dialog, with the tag fields blank.
 */
final class Radio19782TrackInfoCallback implements TrackInfoListener {
    final Radio19782 radio;
    final AudioItem item;

    Radio19782TrackInfoCallback(Radio19782 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override // com.mivorio.dev137436.app238723.TrackInfoListener
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The progress dialog and task are cleared before the info dialog is filled.
        this.radio.removeDialog(3);
        Radio19782.clearLoadTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // Only a null result blanks the tags. A non-null TrackInfo's values are used as returned.
        this.radio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        this.radio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        this.radio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        // Stream details never apply to a file.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio19782.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        // The pending track is cleared after the fields are read, but still before the dialog is
        // shown.
        Radio19782.clearPendingTrack(this.radio);
        this.radio.showDialog(2);
    }
}
