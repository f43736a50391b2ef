package com.mivorio.dev137436.app238723;

import android.view.View;

/**
 * Radio19779's blink step: each run swaps the time view between shown and hidden, so the progress
 * timer running it makes the time blink while paused.
 */
final class TimeBlinkToggle implements Runnable
{
	TimeBlinkToggle(final Radio19779 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void run()
	{
		// Does nothing until the time view exists.
		if (m_radio.timeCurrentView != null)
		{
			// The flag picks this run's visibility and is then inverted, so the next run does the
			// opposite.
			m_radio.timeCurrentView.setVisibility(m_radio.playRequested ? View.VISIBLE : View.INVISIBLE);
			m_radio.playRequested = !m_radio.playRequested;
		}
	}

	final Radio19779 m_radio;
}
