/*
 * Builds the track info fields from a stream's metadata and the item, then shows dialog 2. Usable
 * metadata adds the song title under the item title and a five-line status text. Without it, only
 * the item title is used and the status is empty.
 */
package com.mivorio.dev137436.app238723;

final class Radio19772StreamInfoCallback implements MetadataListener2 {
    final Radio19772 radio;
    final AudioItem item;

    Radio19772StreamInfoCallback(Radio19772 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata info) {
        radio.removeDialog(3);
        radio.infoTask = null;

        // Uses reference equality, so only the exact instance from StreamMetadata.empty() is
        // treated as empty.
        if (info != null && info != StreamMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            
             // Example: item title Jazz and song title Blue give Jazz, a blank line, then Blue. An
             // empty song title keeps the plain item title.
             if (info.getSongTitle().length() > 0) {
                   radio.trackInfoTitle = item.getTitle() + newLine + newLine + info.getSongTitle();
             } else {
                   radio.trackInfoTitle = item.getTitle();
             }
             
             // The status line reads online for any non-zero status and offline for zero. Current,
             // peak and maximum listeners and the bitrate follow, one per line.
             radio.trackInfoShoutcast = ((info.getStatus() != 0) ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                     + newLine + radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())
                     + newLine + radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())
                     + newLine + radio.getString(R.string.metadata_max_listeners, info.getMaxListeners())
                     + newLine + radio.getString(R.string.metadata_bitrate, info.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoIcon = item.getDescription();
        
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        
        // This is cleared after all fields are filled, just before the dialog is shown.
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
