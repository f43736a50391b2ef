/*
 * Receives stream metadata for a radio item, fills the radio screen's info fields from it, clears
 * the pending lookup and task, and swaps dialog 3 for dialog 2 to show the result.
 */
package com.mivorio.dev137436.app238723;

final class RadioInfoCallback implements MetadataListener2 {
    final Radio19776 radio;
    final AudioItem item;

    RadioInfoCallback(Radio19776 radio2, AudioItem item2) {
        radio = radio2;
        item = item2;
    }

    @Override
    public final void onMetadata(StreamMetadata info) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // Null metadata or the shared empty instance gives just the item title and no status text;
        // the check is by identity against StreamMetadata.empty().
        if (info != null && info != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // Two line separators leave a blank line between the item title and the current
                // song title.
                radio.infoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                radio.infoTitle = item.getTitle();
            }
            // Status 0 reads as offline and any other value as online; the listener counts and
            // bitrate follow, one per line.
            radio.infoStatus = (info.getStatus() == 0 ? radio.getString(R.string.metadata_status_offline) : radio.getString(R.string.metadata_status_online)) + separator
                    + radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + separator
                    + radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + separator
                    + radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + separator
                    + radio.getString(R.string.metadata_bitrate, info.getBitrate());
        } else {
            radio.infoTitle = item.getTitle();
            radio.infoStatus = "";
        }
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoTrackTitle = "";
        radio.infoDetails = item.getDescription();
        radio.infoScrollY = 0;
        radio.infoDialogShown = true;
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
