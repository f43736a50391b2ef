package com.mivorio.dev137436.app238723;

/**
 * Fills the info dialog fields from stream metadata for one item and shows dialog 2.
 */
final class RadioInfoCallbackB implements MetadataListener2 {
    final AudioItem item;
    final Radio19777 radio;

    RadioInfoCallbackB(Radio19777 radio2, AudioItem item2) {
        radio = radio2;
        item = item2;
    }

    @Override
    public final void onMetadata(StreamMetadata info) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // Both null and the shared empty instance mean no metadata: title only, blank status.
        if (info != null && info != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // Example: item "News" with song "Song A" gives "News", a blank line, then "Song
                // A".
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(info.getSongTitle()).toString();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // A status of 0 is shown as offline; any other value as online.
            radio.trackInfoShoutcast = (new StringBuilder()).append(info.getStatus() == 0 ? radio.getString(R.string.metadata_status_offline) : radio.getString(R.string.metadata_status_online)).append(separator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())
            })).append(separator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(info.getPeakListeners())
            })).append(separator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(info.getMaxListeners())
            })).append(separator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(info.getBitrate())
            })).toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Stream metadata has no artist, album or year, so stale values are blanked.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
