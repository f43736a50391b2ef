/*
 * Receives stream metadata for a radio item and fills the screen's info fields from it, then shows
 * dialog 2; around the field updates it calls the screen's static destoryTrackTask, trackUpdated
 * and updatePlayer helpers.
 */
package com.mivorio.dev137436.app238723;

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
        Radio19777.destoryTrackTask(radio);
        // Null metadata or the shared empty instance, compared by identity, leaves only the item
        // title and an empty status.
        if (info != null && info != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // The doubled separator puts a blank line between the item title and the song
                // title.
                radio.infoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                radio.infoTitle = item.getTitle();
            }
            // Status 0 shows as offline and any other value as online, followed by listener counts
            // and bitrate on separate lines.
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
        Radio19777.trackUpdated(radio);
        radio.infoDialogShown = true;
        Radio19777.updatePlayer(radio);
        radio.showDialog(2);
    }
}
