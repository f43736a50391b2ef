/*
 * Runs when a stream's metadata request completes. It closes Radio19774's getting-track-info
 * dialog, fills the activity's track-info fields from the result and opens the track-info dialog.
 * Metadata with content gives a title with the song and a status block. Null, or the shared empty
 * instance, gives the item title alone.
 */
package com.mivorio.dev137436.app238723;

/**
 * Fills Radio19774's track info fields from a stream's metadata and shows the info dialog.
 * Artist, album and year do not apply to a stream and are blanked.
 */
final class StreamMetadataListenerAlt implements MetadataListener2 {
    final Radio19774 activity;
    final AudioItem item;

    StreamMetadataListenerAlt(Radio19774 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        activity.removeDialog(Radio19774.DIALOG_ID_GETTING_TRACK_INFO);
        Radio19774.clearTrackInfoTask(activity);

        // empty() is compared by reference, so only the shared instance counts as empty; another
        // instance with blank fields still takes this branch.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            // Example: item "Jazz FM" and song "Blue" give "Jazz FM", two line breaks, then
            // "Blue", which leaves a blank line between them.
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads offline and any other value online. The current and unique
            // listeners, peak, maximum and bitrate lines follow, one per line.
            activity.trackInfoShoutcast = (metadata.getStatus() != 0
                    ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline))
                    + newLine + activity.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + newLine + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + newLine + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                    + newLine + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();

        // The progress dialog is removed before the fields are filled, and showDialog comes last,
        // after every field is set.
        Radio19774.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Radio19774.clearTrackInfoItem(activity);
        activity.showDialog(Radio19774.DIALOG_ID_TRACK_INFO);
    }
}
