package com.mivorio.dev137436.app238723;

/**
 * Shows the dialog with only the item's title and icon, for use when no info could be read.
 */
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
        Radio19771.access$4200(radio);
        // Unlike the callbacks, this calls access$5000 before the fields are filled.
        Radio19771.access$5000(radio);
        
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoIcon = item.getIcon();
        
        Radio19771.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
