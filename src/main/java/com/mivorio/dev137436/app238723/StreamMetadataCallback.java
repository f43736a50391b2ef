/*
 * Receives stream metadata for one item, fills the activity's track-info fields from it and shows
 * dialog 2. A missing result gives only the item title. Otherwise the song title is added after a
 * blank line, and a multi-line status summary is built from string resources.
 */
package com.mivorio.dev137436.app238723;

final class StreamMetadataCallback implements MetadataListener2 {
    final AudioItem item;
    final Radio19781 radio;

    StreamMetadataCallback(Radio19781 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override // com.mivorio.dev137436.app238723.MetadataListener2
    public final void onMetadata(StreamMetadata shoutcast) {
        // Dialog 3 is removed and the task is cleared first, because the lookup has finished
        // whatever the result.
        this.radio.removeDialog(3);
        this.radio.clearTrackInfoTask();
        // A null result and the shared empty instance, compared by identity, both give the plain
        // title and no stream details.
        if (shoutcast == null || shoutcast == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            if (shoutcast.getSongTitle().length() > 0) {
                // Example: item "Jazz FM" with song "Blue" gives "Jazz FM", two line separators,
                // then "Blue"; an empty song title leaves just "Jazz FM".
                this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + shoutcast.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Any nonzero status is shown as online. The remaining lines give current with unique
            // listeners, peak, max and bitrate, each on its own line.
            this.radio.trackInfoShoutcast = (shoutcast.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + newline + this.radio.getString(R.string.metadata_current_listeners, shoutcast.getCurrentListeners(), shoutcast.getUniqueListeners()) + newline + this.radio.getString(R.string.metadata_peak_listeners, shoutcast.getPeakListeners()) + newline + this.radio.getString(R.string.metadata_max_listeners, shoutcast.getMaxListeners()) + newline + this.radio.getString(R.string.metadata_bitrate, shoutcast.getBitrate());
        }
        // Stream metadata has no artist, album or year, so these are blanked to drop values from
        // earlier lookups.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.resetTrackInfoScroll();
        this.radio.showingTrackInfo = true;
        this.radio.clearTrackInfoItem();
        this.radio.showDialog(2);
    }
}
