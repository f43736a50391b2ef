package com.mivorio.dev137436.app238723;

/**
 * Updates the seek bar and position text once, then posts itself again every second while playback
 * continues.
 */
final class Radio19778ProgressRunnable implements Runnable
{

	Radio19778ProgressRunnable(final Radio19778 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void run()
	{
		if (m_radio.audioService != null)
		{
			if (m_radio.seekBar != null)
			{
				// Update the seek bar and then post ourselves to update it again
				final int mspos = m_radio.audioService.getPosition();
				// A position of -1 means unknown and shows as 0:00.
				if (mspos != -1)
				{
					m_radio.seekBar.setProgress(mspos);
					m_radio.setTimeText( TimeFormatter.format(mspos));
				}
				else
				{
					// -1 is still passed to the seek bar here.
					m_radio.seekBar.setProgress(mspos);
					m_radio.setTimeText( "0:00");
				}
				// Posting stops once playback ends, so the updater must be posted again on
				// restart.
				if (m_radio.audioService.isPlaying())
				{
					// Post ourselves for a bit more updating
					m_radio.seekBar.postDelayed(m_radio.progressRunnable, 1000L);
				}
			}
			else
			{
				Playlist.checkState();
				final int mspos = m_radio.audioService.getPosition();

				if (mspos != -1)
				{
					m_radio.setTimeText( TimeFormatter.format(mspos));
				}
				else
				{
					m_radio.setTimeText( "0:00");
				}
				if (m_radio.audioService.isPlaying())
				{
					// Post ourselves for a bit more updating
					m_radio.timeText.postDelayed(m_radio.progressRunnable, 1000L);
				}
			}
		}
	}

	final Radio19778 m_radio;
}
