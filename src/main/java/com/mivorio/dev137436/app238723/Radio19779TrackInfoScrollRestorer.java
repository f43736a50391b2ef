package com.mivorio.dev137436.app238723;

import android.widget.ScrollView;

/**
 * Radio19779's track info scroll: restores the saved vertical scroll offset; x is always 0.
 */
final class Radio19779TrackInfoScrollRestorer implements Runnable
{
	Radio19779TrackInfoScrollRestorer(final Radio19779 radio, final ScrollView scrollView)
	{
		m_radio = radio;
		m_scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		// The offset is read when this runs, not when it is built, so later changes to it count.
		m_scrollView.scrollTo(0, m_radio.trackInfoScrollY);
	}

	final Radio19779 m_radio;
	final ScrollView m_scrollView;
}
