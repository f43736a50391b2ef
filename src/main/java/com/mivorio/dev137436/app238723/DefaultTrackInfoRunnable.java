package com.mivorio.dev137436.app238723;

/**
 * Shows the track-info dialog with only the item's title and icon; artist, album, year and stream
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
        this.radio.clearPlayButtonState();
        this.radio.clearAboutButtonState();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoIcon = this.item.getIcon();
        this.radio.initializeTrackInfoBitmap();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
