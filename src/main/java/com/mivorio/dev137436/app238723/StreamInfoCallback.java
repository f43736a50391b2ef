package com.mivorio.dev137436.app238723;

////////////////////////////////////////////////////////////////////////////////

/**
 * Receives the status a stream's server reports for Radio19764's stream and shows it in the track
 * info dialog.
 */
final class StreamInfoCallback implements MetadataListener2
{
    final Radio19764 radio;
    final AudioItem item;

    ////////////////////////////////////////////////////////////////////////////

    StreamInfoCallback(final Radio19764 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onMetadata(final StreamMetadata metadata)
    {
        // Discarded rather than hidden, so the next request builds a new progress dialog.
        radio.removeDialog(Radio19764.DIALOG_GETTING_TRACK_INFO);
        // The task and item are cleared first, before any of the text below is built.
        radio.fetchTask = null;
        radio.itemForTrackInfo = null;

        // Both null and the empty metadata take the plain-title path with no stream details.
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            final String newLine = System.getProperty("line.separator");

            // The song playing goes below the item title after a blank line, when there is one.
            if (metadata.getSongTitle().length() > 0)
            {
                // For example, "Jazz" and "Song" with "\n" give "Jazz\n\nSong".
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            }
            else
            {
                radio.trackInfoTitle = item.getTitle();
            }

            // Status 0 reads as offline and anything else as online; the current and unique, peak
            // and maximum listener counts and the bitrate follow, one per line.
            radio.trackInfoShoutcast =
                ((metadata.getStatus() != 0) ?
                 radio.getString(R.string.metadata_status_online) :
                 radio.getString(R.string.metadata_status_offline)) +
                newLine +
                radio.getString(R.string.metadata_current_listeners,
                                metadata.getCurrentListeners(),
                                metadata.getUniqueListeners()) +
                newLine +
                radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) +
                newLine +
                radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) +
                newLine +
                radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        else
        {
            radio.trackInfoTitle = item.getTitle();
            // An empty string, never null, when there are no stream details.
            radio.trackInfoShoutcast = "";
        }

        // Stream metadata has no artist, album or year.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // Each new info dialog opens scrolled to the top.
        radio.trackInfoScrollY = 0;

        // The flag is set only once every field is filled.
        radio.showingTrackInfo = true;
        radio.showDialog(Radio19764.DIALOG_TRACK_INFO);
    }

    ////////////////////////////////////////////////////////////////////////////
}
