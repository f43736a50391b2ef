/*
 * Fills the track info fields from the item alone, leaving artist, album, year and shoutcast text
 * blank. It then clears the pending lookup and dialog 3 and shows dialog 2.
 */
package com.mivorio.dev137436.app238723;

final class Radio19771ResetTask implements Runnable {
    final Radio19771 radio;
    final AudioItem item;

    Radio19771ResetTask(Radio19771 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.infoTask = null;
        // Unlike the callbacks, this clears trackInfoItem before the fields are filled.
        radio.trackInfoItem = null;
        
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        
        // Zero means Radio19771ScrollTask, which reads this value, scrolls the text to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
