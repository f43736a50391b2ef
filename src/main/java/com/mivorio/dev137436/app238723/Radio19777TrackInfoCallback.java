/*
 * Receives the track lookup result for one item and shows it. It first removes dialog 3 and drops
 * the task. It then fills the activity's track info fields from the item and the result, and
 * finally shows dialog 2.
 */
package com.mivorio.dev137436.app238723;

final class Radio19777TrackInfoCallback implements TrackInfoListener
{

	Radio19777TrackInfoCallback(final Radio19777 radio, final AudioItem item)
	{
		m_radio = radio;
		m_item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
    {
		m_radio.removeDialog(3);
		Radio19777.destoryTrackTask(m_radio);

        m_radio.trackInfoTitle = m_item.getTitle();
        // A null result still shows the dialog, with artist, album and genre set to empty strings.
        if (trackInfo != null)
        {
        	m_radio.trackInfoArtist = trackInfo.getArtist();
        	m_radio.trackInfoAlbum = trackInfo.getAlbum();
        	m_radio.trackInfoGenre = trackInfo.getYear();
        }
        else
        {
        	m_radio.trackInfoArtist = "";
        	m_radio.trackInfoAlbum = "";
        	m_radio.trackInfoGenre = "";
        }
        m_radio.trackInfoStreamStatus = "";
        m_radio.trackInfoDescription = m_item.getDescription();

        // trackUpdated is called only after every field is filled, and trackInfoShowing is set
        // before dialog 2 is requested.
        Radio19777.trackUpdated(m_radio);
		m_radio.trackInfoShowing = true;
        Radio19777.updatePlayer(m_radio);
        m_radio.showDialog(2);
    }

	final Radio19777 m_radio;
	final AudioItem m_item;
}
