/*
 * Fills the track info fields from the item alone, blanking artist, album, year and shoutcast
 * text. It puts the item's description into trackInfoIcon, then clears the pending lookup and
 * dialog 3 and shows dialog 2.
 */
package com.mivorio.dev137436.app238723;

final class Radio19772ResetTask implements Runnable {
    final Radio19772 radio;
    final AudioItem item;

    Radio19772ResetTask(Radio19772 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.infoTask = null;
        // Unlike the callbacks, this clears the item before the fields are filled.
        radio.trackInfoItem = null;
        
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoIcon = item.getDescription();
        
        // Zero makes the shown text start at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
