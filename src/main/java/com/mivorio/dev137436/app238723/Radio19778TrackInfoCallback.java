/*
 * Receives the track lookup result for one item and shows it. It first removes dialog 3 and drops
 * the task. It then fills title and description from the item and artist, album and year from the
 * result. Finally it resets the scroll, nulls trackInfoItem and shows dialog 2.
 */
package com.mivorio.dev137436.app238723;

final class Radio19778TrackInfoCallback implements TrackInfoListener
{

	Radio19778TrackInfoCallback(final Radio19778 radio, final AudioItem item)
	{
		m_radio = radio;
		m_item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
    {
		m_radio.removeDialog(3);
		m_radio.trackInfoTask = null;

        m_radio.trackInfoTitle = m_item.getTitle();
        // A null result still shows the dialog, with empty artist, album and year.
        if (trackInfo != null)
        {
        	m_radio.trackInfoArtist = trackInfo.getArtist();
        	m_radio.trackInfoAlbum = trackInfo.getAlbum();
        	m_radio.trackInfoYear = trackInfo.getYear();
        }
        else
        {
        	m_radio.trackInfoArtist = "";
        	m_radio.trackInfoAlbum = "";
        	m_radio.trackInfoYear = "";
        }
        // Shoutcast text is always cleared here, so status from an earlier stream lookup is not
        // shown for this track.
        m_radio.trackInfoShoutcast = "";
        m_radio.trackInfoDescription = m_item.getDescription();

        m_radio.trackInfoScrollY = 0;
		m_radio.showingTrackInfo = true;
        m_radio.trackInfoItem = null;
        m_radio.showDialog(2);
    }

	final Radio19778 m_radio;
	final AudioItem m_item;
}
