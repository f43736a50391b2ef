package com.mivorio.dev137436.app238723;

import android.widget.Toast;

/**
 * Radio19779's lookup error: closes the progress dialog, then says the track info could not be had.
 */
final class Radio19779NoTrackInfoRunnable implements Runnable
{
	Radio19779NoTrackInfoRunnable(final Radio19779 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is closed first, so a failed lookup never leaves the progress dialog open.
		m_radio.removeDialog(3);
		Toast.makeText(m_radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Radio19779 m_radio;
}
