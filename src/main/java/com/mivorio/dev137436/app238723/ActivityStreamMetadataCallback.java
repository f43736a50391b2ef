/*
 * Receives stream metadata for one item, fills the activity's track-info fields from it and shows
 * dialog 2. With no metadata, only the item title and description are filled. Otherwise the song
 * title is appended to the item title, and a multi-line status summary is built from string
 * resources.
 */
package com.mivorio.dev137436.app238723;

final class ActivityStreamMetadataCallback implements MetadataListener2 {
    final AudioItem item;
    final Radio19782 radio;

    ActivityStreamMetadataCallback(Radio19782 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override // com.mivorio.dev137436.app238723.MetadataListener2
    public final void onMetadata(StreamMetadata shoutcast) {
        // The lookup has finished, so dialog 3 is removed and the load task is cleared before the
        // result is shown.
        this.radio.removeDialog(3);
        Radio19782.clearLoadTask(this.radio);
        // The empty() check compares by identity, so only the shared empty instance is treated
        // like null.
        if (shoutcast == null || shoutcast == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            if (shoutcast.getSongTitle().length() > 0) {
                // Example: item title "Jazz FM" and song "Blue" give "Jazz FM", a blank line, then
                // "Blue".
                this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + shoutcast.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // The summary has one line each for: online or offline (any nonzero status counts as
            // online), current and unique listeners, peak listeners, max listeners and bitrate.
            this.radio.trackInfoShoutcast = (shoutcast.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + newline + this.radio.getString(R.string.metadata_current_listeners, shoutcast.getCurrentListeners(), shoutcast.getUniqueListeners()) + newline + this.radio.getString(R.string.metadata_peak_listeners, shoutcast.getPeakListeners()) + newline + this.radio.getString(R.string.metadata_max_listeners, shoutcast.getMaxListeners()) + newline + this.radio.getString(R.string.metadata_bitrate, shoutcast.getBitrate());
        }
        // Stream metadata carries no artist, album or year, so these are blanked to drop values
        // left by an earlier lookup.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio19782.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        Radio19782.clearPendingTrack(this.radio);
        this.radio.showDialog(2);
    }
}
