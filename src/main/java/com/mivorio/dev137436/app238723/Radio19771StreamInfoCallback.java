/*
 * Turns stream metadata for an item into the screen's track info fields, then shows dialog 2. With
 * usable metadata it appends the song title and builds a five-line status text. Otherwise it uses
 * only the item's title and an empty status.
 */
package com.mivorio.dev137436.app238723;

final class Radio19771StreamInfoCallback implements MetadataListener2 {
    final Radio19771 radio;
    final AudioItem item;

    Radio19771StreamInfoCallback(Radio19771 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.infoTask = null;
        
        // This is a reference comparison, so only the exact object returned by
        // StreamMetadata.empty() counts as empty.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            
             // Example: item title Jazz and song title Blue give Jazz, then a blank line, then
             // Blue. An empty song title leaves just the item title.
             if (metadata.getSongTitle().length() > 0) {
                   radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
             } else {
                   radio.trackInfoTitle = item.getTitle();
             }
             
             // A non-zero status selects the online text and zero selects the offline text.
             // Listener counts and bitrate each follow on their own line.
             radio.trackInfoShoutcast = ((metadata.getStatus() != 0) ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                     + newLine + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                     + newLine + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                     + newLine + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                     + newLine + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        
        // This is cleared only after every field is filled, just before the dialog is shown.
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
