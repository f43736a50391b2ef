package com.mivorio.dev137436.app238723;

/**
 * Radio19779's stream track info result: builds the info dialog text for a stream from its
 * metadata, or only the item title when there is none, and shows dialog 2.
 */
final class StreamTrackInfoHandler implements MetadataListener2
{
	StreamTrackInfoHandler(final Radio19779 radio, final AudioItem item)
	{
		m_radio = radio;
		m_item = item;
	}

	@Override
	public final void onMetadata(final StreamMetadata metadata)
	{
		// The progress dialog is discarded first, so the next request builds it anew.
		m_radio.removeDialog(3);
		// The task is cleared before the text is built, and the item only at the end.
		m_radio.trackInfoTask = null;

		// The shared empty instance is compared by reference and counts as no metadata.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			final String newLine = System.getProperty("line.separator");
			// A non-empty song title goes under the item title after one blank line.
			m_radio.trackInfoTitle = metadata.getSongTitle().length() > 0
					? m_item.getTitle() + newLine + newLine + metadata.getSongTitle()
					: m_item.getTitle();
			// Status 0 reads as offline and anything else as online; the current and unique, peak
			// and maximum listener counts and the bitrate follow, one per line.
			m_radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? m_radio.getString(R.string.metadata_status_online) : m_radio.getString(R.string.metadata_status_offline))
					+ newLine + m_radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ newLine + m_radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ newLine + m_radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ newLine + m_radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else
		{
			m_radio.trackInfoTitle = m_item.getTitle();
			m_radio.trackInfoShoutcast = "";
		}

		// A stream has no artist, album or year, so values left from an earlier item are blanked.
		m_radio.trackInfoArtist = "";
		m_radio.trackInfoAlbum = "";
		m_radio.trackInfoYear = "";
		m_radio.trackInfoDescription = m_item.getDescription();

		// Each new info dialog opens scrolled to the top.
		m_radio.trackInfoScrollY = 0;
		m_radio.showingTrackInfo = true;
		m_radio.trackInfoItem = null;
		// Every field the dialog shows, and the flag, is set before this call.
		m_radio.showDialog(2);
	}

	final Radio19779 m_radio;
	final AudioItem m_item;
}
