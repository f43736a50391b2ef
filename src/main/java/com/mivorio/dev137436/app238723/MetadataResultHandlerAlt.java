package com.mivorio.dev137436.app238723;

////////////////////////////////////////////////////////////////////////////////

final class MetadataResultHandlerAlt implements MetadataListener2
{
    final Radio19766 radio;
    final AudioItem item;

    ////////////////////////////////////////////////////////////////////////////

    MetadataResultHandlerAlt(final Radio19766 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onMetadataReceived(final StreamMetadata metadata)
    {
        // Closes the progress dialog (id 3) before the info dialog (id 2) is shown.
        radio.removeDialog(3);
        radio.resetTrackInfo();

        // Both null and the StreamMetadata.a() sentinel take the plain-title path.
        if ((metadata != null) && (metadata != StreamMetadata.a()))
        {
            final String newLine =
                System.getProperty("line.separator");

            // Extra text is appended after a blank line, and only when it is non-empty.
            if (metadata.h().length() > 0)
            {
                radio.trackInfoTitle =
                    item.c() + newLine + newLine + metadata.h();
            }
            else
            {
                radio.trackInfoTitle = item.c();
            }

            // Any nonzero value of metadata.c() counts as online.
            final String streamStatus =
                (metadata.c() != 0) ?
                radio.getString(R.string.metadata_status_online) :
                radio.getString(R.string.metadata_status_offline);

            radio.trackInfoShoutcast =
                streamStatus +
                newLine +
                radio.getString(R.string.metadata_current_listeners,
                                metadata.b(),
                                metadata.f()) +
                newLine +
                radio.getString(R.string.metadata_peak_listeners, metadata.d()) +
                newLine +
                radio.getString(R.string.metadata_max_listeners, metadata.e()) +
                newLine +
                radio.getString(R.string.metadata_bitrate, metadata.g());
        }
        else
        {
            radio.trackInfoTitle = item.c();
            radio.trackInfoShoutcast = "";
        }

        // Stream metadata has no artist, album or year fields, so these are blanked.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoIcon = item.d();

        radio.prepareTrackInfoDialog();
        // The flag is set before the dialog is shown.
        radio.showingTrackInfo = true;
        radio.updateTrackInfoViews();
        radio.showDialog(2);
    }

    ////////////////////////////////////////////////////////////////////////////
}
