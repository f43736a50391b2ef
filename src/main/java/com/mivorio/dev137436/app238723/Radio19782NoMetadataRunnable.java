/*
 * The look-up's fallback path closes the progress dialog, drops the pending look-up, fills the
 * track-info fields and opens dialog 2.
 */
package com.mivorio.dev137436.app238723;

/**
 * Shows Radio19782's track-info dialog with only the item's title and description, when its tags
 * cannot be read.
 */
final class Radio19782NoMetadataRunnable implements Runnable {
    final Radio19782 radio;
    final AudioItem item;

    Radio19782NoMetadataRunnable(Radio19782 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.radio.removeDialog(3);
        Radio19782.clearLoadTask(this.radio);
        Radio19782.clearPendingTrack(this.radio);
        // Tag and stream fields are blanked rather than skipped, so values from an earlier item
        // never show here.
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio19782.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
