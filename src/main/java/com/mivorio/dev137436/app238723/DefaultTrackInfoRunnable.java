package com.mivorio.dev137436.app238723;

/**
 * Shows the track-info dialog with only the item's title and description; artist, album, year and stream
 * details are blanked so no values from an earlier lookup remain visible.
 */
final class DefaultTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Radio19780 radio;

    DefaultTrackInfoRunnable(Radio19780 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Dialog 3 is dismissed before dialog 2 is shown, so the two are never on screen together.
        this.radio.removeDialog(3);
        Radio19780.clearTrackInfoTask(this.radio);
        Radio19780.clearPendingTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio19780.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
