/*
 * Each run flips the time text's visibility, using active to choose the state: true shows it,
 * false hides it, and the flag is then inverted. Nothing happens while timeText is null.
 */
package com.mivorio.dev137436.app238723;

import android.view.View;

final class Radio19778BlinkRunnable implements Runnable
{

	Radio19778BlinkRunnable(final Radio19778 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void run()
    {
    	if (m_radio.timeText != null)
    	{
	        if (m_radio.active)
	        {
	        	m_radio.timeText.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	m_radio.timeText.setVisibility(View.INVISIBLE);
	        }
	        m_radio.active = !m_radio.active;
    	}
    }

	final Radio19778 m_radio;
}
