/*
 * Fills the screen's track info fields from track tags and the item, then shows dialog 2 at the
 * top. When info is null, artist, album and year are blank. The item's title and description are
 * used in both cases, with the description stored in trackInfoIcon.
 */
package com.mivorio.dev137436.app238723;

final class Radio19772TrackInfoCallback implements TrackInfoListener {
    final Radio19772 radio;
    final AudioItem item;

    Radio19772TrackInfoCallback(Radio19772 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.infoTask = null;

        radio.trackInfoTitle = item.getTitle();
        
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        
        radio.trackInfoShoutcast = "";
        radio.trackInfoIcon = item.getDescription();
        
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        
        // This is cleared only after the fields are set, right before the dialog opens.
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
