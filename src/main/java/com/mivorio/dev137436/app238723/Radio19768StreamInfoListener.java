/*
 * Turns stream metadata for one item into the activity's track-info fields and shows dialog 2.
 * When the stream reports a song title, it is added below the item title. The stream block lists
 * online or offline status, current and unique listeners, peak, maximum and bitrate, one per line.
 * Artist, album and year are always blanked, and the description comes from the item. Dialog 3 and
 * the info task are cleared first.
 */
package com.mivorio.dev137436.app238723;

final class Radio19768StreamInfoListener
        implements MetadataListener2
{
    final Radio19768 radio;
    final AudioItem item;
    
    Radio19768StreamInfoListener(Radio19768 radio,AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata)
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        // A null result and the shared empty() instance are treated alike: only the item title is
        // shown and the stream block is left empty.
        if ((metadata == null) || (metadata == StreamMetadata.empty()))
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        else
        {
            // Every break uses the platform separator; e.g. with "\n", item "Station" and song
            // "Hit" the title becomes Station, a blank line, then Hit.
            String lineSep = System.getProperty("line.separator");
            StringBuilder locBuilder = new StringBuilder();
            if (metadata.getSongTitle().length() > 0)
            {
                locBuilder.append(item.getTitle());
                locBuilder.append(lineSep);
                locBuilder.append(lineSep);
                locBuilder.append(metadata.getSongTitle());
                radio.trackInfoTitle = locBuilder.toString();
            }
            else
            {
                radio.trackInfoTitle = item.getTitle();
            }

            locBuilder = new StringBuilder();
            // Any nonzero status counts as online.
            if (metadata.getStatus() != 0)
            {
                locBuilder.append(radio.getString(R.string.metadata_status_online));
            }
            else
            {
                locBuilder.append(radio.getString(R.string.metadata_status_offline));
            }

            locBuilder.append(lineSep);
            // Current and unique listener counts fill one format string with two arguments; the
            // other lines take one argument each.
            locBuilder.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            locBuilder.append(lineSep);
            locBuilder.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            locBuilder.append(lineSep);
            locBuilder.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            locBuilder.append(lineSep);
            locBuilder.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.trackInfoShoutcast = locBuilder.toString();
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;

        // All fields are set before showDialog(2), so the dialog is shown with this item's values,
        // and the pending item is cleared because the request has been answered.
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
