/*
 * Shows track info for an item when no lookup data is available. It clears dialog 3 and the task
 * and updates the player, then fills the title and description from the item and leaves the other
 * fields empty, and finally shows dialog 2.
 */
package com.mivorio.dev137436.app238723;

final class Radio19777TrackUpdater implements Runnable
{

	Radio19777TrackUpdater(final Radio19777 radio, final AudioItem item)
	{
		m_radio = radio;
		m_item = item;
	}

	@Override
	public final void run()
	{
		m_radio.removeDialog(3);
		Radio19777.destoryTrackTask(m_radio);
		Radio19777.updatePlayer(m_radio);

        m_radio.trackInfoTitle = m_item.getTitle();

        m_radio.trackInfoArtist = "";
        m_radio.trackInfoAlbum = "";
        m_radio.trackInfoGenre = "";
        m_radio.trackInfoStreamStatus = "";
        m_radio.trackInfoDescription = m_item.getDescription();

        Radio19777.trackUpdated(m_radio);
        m_radio.trackInfoShowing = true;
        m_radio.showDialog(2);
    }

	final Radio19777 m_radio;
	final AudioItem m_item;
}
