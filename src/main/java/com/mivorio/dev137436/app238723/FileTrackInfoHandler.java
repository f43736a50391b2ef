package com.mivorio.dev137436.app238723;

/**
 * Radio19779's file track info result: fills the info fields from the tags read and shows dialog 2
 * in place of progress dialog 3.
 */
final class FileTrackInfoHandler implements TrackInfoListener
{
	FileTrackInfoHandler(final Radio19779 radio, final AudioItem item)
	{
		m_radio = radio;
		m_item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		// The progress dialog and task are cleared first, so nothing is left running.
		m_radio.removeDialog(3);
		m_radio.trackInfoTask = null;

		// Tags that could not be read (null) still show the dialog, with the title alone.
		m_radio.trackInfoTitle = m_item.getTitle();
		// Each of the three falls back to an empty string, so an earlier item's values never
		// remain.
		m_radio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
		m_radio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
		m_radio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
		m_radio.trackInfoShoutcast = "";
		m_radio.trackInfoDescription = m_item.getDescription();

		// Back to the top for the new dialog.
		m_radio.trackInfoScrollY = 0;
		m_radio.showingTrackInfo = true;
		// Cleared only after the fields are filled, from this handler's own item reference.
		m_radio.trackInfoItem = null;
		m_radio.showDialog(2);
	}

	final Radio19779 m_radio;
	final AudioItem m_item;
}
