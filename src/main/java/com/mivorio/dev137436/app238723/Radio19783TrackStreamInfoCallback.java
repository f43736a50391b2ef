package com.mivorio.dev137436.app238723;

/**
 * Fills Radio19783's track-info dialog for a stream, with the server's figures when the stream
 * sent them, and shows it.
 */
final class Radio19783TrackStreamInfoCallback implements MetadataListener2 {
    final Radio19783 radio;
    final AudioItem item;

    Radio19783TrackStreamInfoCallback(Radio19783 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onMetadata(StreamMetadata metadata) {
        // The progress dialog and task are cleared before the info dialog is filled.
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();
        // Stays blank unless the stream sent figures below.
        radio.trackInfoShoutcast = "";
        // The shared empty metadata means the stream sent nothing.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // The song goes below the station's title, after a blank line.
            String newline = System.getProperty("line.separator");
            // An empty song title leaves the plain item title.
            if (metadata.getSongTitle().length() > 0) {
                // For example, item title "A" and song "B" give "A", two line breaks, then "B".
                radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            }
            // A status of 0 means offline.
            radio.trackInfoShoutcast = radio.getString(metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + newline + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + newline + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + newline + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                    + newline + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        // Tag fields do not apply to a stream.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoItem();
        radio.showDialog(2);
    }
}
