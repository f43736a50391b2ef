package com.mivorio.dev137436.app238723;

/**
 * Radio19780's stream track info result: builds the info dialog text for a stream from its
 * metadata, or only the item title when there is none, and shows dialog 2.
 */
final class RadioMetadataListener implements MetadataListener2 {
    final Radio19780 radio;
    final AudioItem item;

    RadioMetadataListener(Radio19780 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        // The progress dialog is discarded before the task is cleared and dialog 2 is shown.
        radio.removeDialog(3);
        Radio19780.clearTrackInfoTask(radio);
        // The shared empty instance is compared by reference and counts as no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            // A non-empty song title goes under the item title after one blank line.
            radio.trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? item.getTitle() + newLine + newLine + metadata.getSongTitle()
                    : item.getTitle();
            // Status 0 reads as offline and any other value as online; the current and unique,
            // peak and maximum listener counts and the bitrate follow, one per line.
            radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                    + newLine + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + newLine + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + newLine + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                    + newLine + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // A stream has no artist, album or year, so values left from an earlier item are blanked.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // Each new info dialog opens scrolled to the top.
        Radio19780.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio19780.clearPendingTrackInfoItem(radio);
        // Every field the dialog shows, and the flag, is set before this call.
        radio.showDialog(2);
    }
}
