/*
 * Turns the stream metadata for one item into the activity's track info text, then shows dialog 2.
 * It first removes dialog 3 and drops the task. With usable metadata, the song title is added
 * below the item title and a five-line status block is built. Otherwise only the item title is
 * used and the block is empty. In both cases artist, album and year are cleared, the scroll
 * position is reset, and trackInfoItem is nulled.
 */
package com.mivorio.dev137436.app238723;

final class Radio19778MetadataCallback implements MetadataListener2
{

	Radio19778MetadataCallback(final Radio19778 radio, final AudioItem item)
	{
		m_radio = radio;
		m_item = item;
	}

	@Override
	public final void onMetadata(final StreamMetadata metadata)
    {
		m_radio.removeDialog(3);
		m_radio.trackInfoTask = null;

		// Null and the shared empty instance, compared by identity, both take the plain-title
		// branch.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
	        final String newLine = System.getProperty("line.separator");
	        // Example: item title "Jazz FM" and song title "Blue" give "Jazz FM", two line
	        // separators, then "Blue"; an empty song title leaves just "Jazz FM".
	        if (metadata.getSongTitle().length() > 0)
	        {
	        	m_radio.trackInfoTitle = m_item.getTitle() + newLine + newLine + metadata.getSongTitle();
	        }
	        else
	        {
	        	m_radio.trackInfoTitle = m_item.getTitle();
	        }

	        final StringBuilder builder = new StringBuilder();
	        // Any non-zero status reads as online. The next lines add current and unique
	        // listeners, peak, maximum and bitrate, each on its own line.
	        builder.append(metadata.getStatus() != 0 ? m_radio.getString(R.string.metadata_status_online) : m_radio.getString(R.string.metadata_status_offline));
	        builder.append(newLine).append(m_radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
					metadata.getUniqueListeners()));
	        builder.append(newLine).append(m_radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
	        builder.append(newLine).append(m_radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
	        builder.append(newLine).append(m_radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
	        m_radio.trackInfoShoutcast = builder.toString();
		}
		else
		{
			m_radio.trackInfoTitle = m_item.getTitle();
			m_radio.trackInfoShoutcast = "";
		}

        m_radio.trackInfoArtist = "";
        m_radio.trackInfoAlbum = "";
        m_radio.trackInfoYear = "";
        m_radio.trackInfoDescription = m_item.getDescription();

        // The scroll position is reset to the top, so the new dialog does not open at an earlier
        // offset.
        m_radio.trackInfoScrollY = 0;
		m_radio.showingTrackInfo = true;
        m_radio.trackInfoItem = null;
        m_radio.showDialog(2);
    }

	final Radio19778 m_radio;
	final AudioItem m_item;
}
