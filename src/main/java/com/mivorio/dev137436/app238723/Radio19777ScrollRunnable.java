/*
 * Scrolls the given ScrollView to x 0 and the activity's scrollPosition, reading that value when
 * run rather than when built.
 */
package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

final class Radio19777ScrollRunnable implements Runnable
{

	Radio19777ScrollRunnable(final Radio19777 radio, final ScrollView scrollView)
	{
		m_radio = radio;
		m_scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		m_scrollView.scrollTo(0, m_radio.scrollPosition);
	}

	final Radio19777 m_radio;
	final ScrollView m_scrollView;
}
