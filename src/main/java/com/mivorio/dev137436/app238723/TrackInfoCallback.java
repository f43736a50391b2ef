/*
 * Receives track tags for a playlist item and shows them. The title always comes from the item,
 * while artist, album and track title come from the info; dialog 3 is then swapped for dialog 2.
 */
package com.mivorio.dev137436.app238723;

final class TrackInfoCallback implements TrackInfoListener {
    final Radio19776 radio;
    final AudioItem item;

    TrackInfoCallback(Radio19776 radio2, AudioItem item2) {
        radio = radio2;
        item = item2;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.infoTitle = item.getTitle();
        // A null result blanks all three tag fields instead of keeping values from the previous
        // item.
        if (info != null) {
            radio.infoArtist = info.getArtist();
            radio.infoAlbum = info.getAlbum();
            radio.infoTrackTitle = info.getTrackTitle();
        } else {
            radio.infoArtist = "";
            radio.infoAlbum = "";
            radio.infoTrackTitle = "";
        }
        radio.infoStatus = "";
        radio.infoDetails = item.getDescription();
        radio.infoScrollY = 0;
        radio.infoDialogShown = true;
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
