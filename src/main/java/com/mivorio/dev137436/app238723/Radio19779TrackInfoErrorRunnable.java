package com.mivorio.dev137436.app238723;

/**
 * Radio19779's fallback track info: shows the dialog from the item alone, every looked-up field
 * empty (used when an asset cannot be opened).
 */
final class Radio19779TrackInfoErrorRunnable implements Runnable
{
	Radio19779TrackInfoErrorRunnable(final Radio19779 radio, final AudioItem item)
	{
		m_radio = radio;
		m_item = item;
	}

	@Override
	public final void run()
	{
		// The progress dialog, task and pending item are cleared first, so a later progress cancel
		// finds no task and does nothing.
		m_radio.removeDialog(3);
		m_radio.trackInfoTask = null;
		m_radio.trackInfoItem = null;
		// Only title and description come from the item; every looked-up field is blanked.
		m_radio.trackInfoTitle = m_item.getTitle();
		m_radio.trackInfoArtist = "";
		m_radio.trackInfoAlbum = "";
		m_radio.trackInfoYear = "";
		m_radio.trackInfoShoutcast = "";
		m_radio.trackInfoDescription = m_item.getDescription();
		m_radio.trackInfoScrollY = 0;
		m_radio.showingTrackInfo = true;
		m_radio.showDialog(2);
	}

	final Radio19779 m_radio;
	final AudioItem m_item;
}
