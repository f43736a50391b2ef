package com.mivorio.dev137436.app238723;

/**
 * Radio19779's position updater: shows the playback position in the seek bar and time view, then
 * posts itself again every second while playing.
 */
final class Radio19779PositionUpdater implements Runnable
{
	/**
	 * Holds the screen so each run reads its current service and views, not ones captured at
	 * construction.
	 */
	Radio19779PositionUpdater(final Radio19779 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void run()
	{
		if (m_radio.audioService != null)
		{
			// A position of -1 means unknown and shows as 0:00.
			final int position = m_radio.audioService.getPosition();
			if (m_radio.seekBar != null)
			{
				m_radio.seekBar.setProgress(position);
			}
			m_radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
			if (m_radio.audioService.isPlaying() && m_radio.timeCurrentView != null)
			{
				// Each tick is posted on the time view, so with no time view, or once the service
				// stops playing, the updates end.
				m_radio.timeCurrentView.postDelayed(m_radio.positionUpdater, 1000L);
			}
		}
	}

	final Radio19779 m_radio;
}
