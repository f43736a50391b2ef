/*
 * Receives stream metadata for an item and fills the activity's track-info fields, then removes
 * the dialog with id 3 and shows the one with id 2. With metadata, the song title is appended to
 * the item title after a blank line when present, and a status text is built line by line from
 * online state, listener counts and bitrate. Without metadata, only the item title and description
 * are used.
 */
package com.mivorio.dev137436.app238723;

final class RadioMetadataListener2 implements MetadataListener2 {
    final Radio19785 radio;
    final AudioItem item;

    RadioMetadataListener2(Radio19785 r, AudioItem i) {
        radio = r;
        item = i;
    }

    public final void onMetadata(StreamMetadata result) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        String nl = System.getProperty("line.separator");
        // Both null and the shared empty value count as no metadata.
        if (result != null && result != StreamMetadata.empty()) {
            if (result.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + nl + nl + result.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Any nonzero status reads as online; each part is joined with the system line
            // separator.
            radio.trackInfoShoutcast = (result.getStatus() != 0? radio.getString(R.string.metadata_status_online): radio.getString(R.string.metadata_status_offline)) + nl + radio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()) + nl + radio.getString(R.string.metadata_peak_listeners, result.getPeakListeners()) + nl + radio.getString(R.string.metadata_max_listeners, result.getMaxListeners()) + nl + radio.getString(R.string.metadata_bitrate, result.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset is reset so the new dialog opens at its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.currentTask = null;
        radio.showDialog(2);
    }
}
