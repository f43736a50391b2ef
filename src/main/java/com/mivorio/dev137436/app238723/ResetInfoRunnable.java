/*
 * Fills the info fields from the item's own title and description alone, with artist, album, track
 * and status blank, clears any pending lookup and the scroll offset, and replaces dialog 3 with
 * dialog 2.
 */
package com.mivorio.dev137436.app238723;

final class ResetInfoRunnable implements Runnable {
    final AudioItem item;
    final Radio19776 radio;

    ResetInfoRunnable(Radio19776 radio2, AudioItem item2) {
        radio = radio2;
        item = item2;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.infoTask = null;
        radio.infoTitle = item.getTitle();
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoTrackTitle = "";
        radio.infoStatus = "";
        radio.infoDetails = item.getDescription();
        radio.infoScrollY = 0;
        radio.infoDialogShown = true;
        radio.showDialog(2);
    }
}
