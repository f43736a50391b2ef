/*
 * Shows dialog 2 with only the item's title and description, after removing dialog 3 and clearing
 * the lookup task and pending item.
 */
package com.mivorio.dev137436.app238723;

final class FallbackTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Radio19781 radio;

    FallbackTrackInfoRunnable(Radio19781 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.clearTrackInfoTask();
        this.radio.clearTrackInfoItem();
        this.radio.trackInfoTitle = this.item.getTitle();
        // Every other track-info field is assigned here, so values from a previous lookup do not
        // carry over into this dialog.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.resetTrackInfoScroll();
        // The flag is raised before showDialog, so the dismiss listeners have it to clear.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
