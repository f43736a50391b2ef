/*
 * Shows dialog 2 with track info for one item of Radio19766 once a stream metadata lookup returns.
 * It removes dialog 3 and calls onOpenMetadataUI. It fills the radio's title and stream status
 * block from the metadata, takes the description from the item and blanks artist, album and year.
 * It then updates the track-info times, sets showingTrackInfo and calls onCloseMetadataUI before
 * the dialog is shown.
 */
package com.mivorio.dev137436.app238723;

////////////////////////////////////////////////////////////////////////////////

final class MetadataResultHandlerAlt implements MetadataListener2
{
    final Radio19766 radio;
    /**
     * The item looked up; its title and description are used on both paths.
     */
    final AudioItem item;

    ////////////////////////////////////////////////////////////////////////////

    MetadataResultHandlerAlt(final Radio19766 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onMetadata(final StreamMetadata metadata)
    {
        radio.removeDialog(3);
        radio.onOpenMetadataUI();

        // Both null and the StreamMetadata.empty() sentinel take the plain-title path.
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            // Lines are joined with the platform line separator; two of them leave a blank line
            // between the item title and the song title.
            final String newLine =
                System.getProperty("line.separator");

            // Example: item title "Station A" with song title "Song B" yields "Station A", a blank
            // line, "Song B". An empty song title gives just "Station A".
            if (metadata.getSongTitle().length() > 0)
            {
                radio.trackInfoTitle =
                    item.getTitle() + newLine + newLine + metadata.getSongTitle();
            }
            else
            {
                radio.trackInfoTitle = item.getTitle();
            }

            // Any nonzero value of metadata.getStatus() counts as online.
            final String streamStatus =
                (metadata.getStatus() != 0) ?
                radio.getString(R.string.metadata_status_online) :
                radio.getString(R.string.metadata_status_offline);

            // Five lines in order: status, current and unique listeners, peak, max and bitrate,
            // each from a formatted string resource.
            radio.trackInfoShoutcast =
                streamStatus +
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
            radio.trackInfoShoutcast = "";
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        // All track-info fields are assigned before this call and before the dialog is shown.
        radio.updateTrackInfoTimes();
        radio.showingTrackInfo = true;
        radio.onCloseMetadataUI();
        radio.showDialog(2);
    }

    ////////////////////////////////////////////////////////////////////////////
}
