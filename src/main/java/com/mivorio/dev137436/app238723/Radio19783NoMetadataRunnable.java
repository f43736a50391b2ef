package com.mivorio.dev137436.app238723;

/**
 * Shows Radio19783's track-info dialog with only the item's title and description, when its tags
 * cannot be read.
 */
final class Radio19783NoMetadataRunnable implements Runnable {
    final Radio19783 radio;
    final AudioItem item;

    Radio19783NoMetadataRunnable(Radio19783 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        // The progress dialog, task and pending item are cleared before the info dialog is filled
        // and shown.
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.clearTrackInfoItem();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        // Set before showDialog, since this flag marks the info dialog as open.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
